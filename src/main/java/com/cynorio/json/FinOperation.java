package com.cynorio.json;

import com.cynorio.ui.listItemTemplate.ListItem;
import com.google.gson.annotations.JsonAdapter;

import java.util.Date;

/**
 * One operation on the driver's account: its sum and the balance after it.
 */
public class FinOperation implements ListItem {

    @JsonAdapter(ServerDateAdapter.class)
    public Date operationDate;
    public String comment;
    private double sum;
    private double balance;

    public double getSum() {
        return sum;
    }

    public double getBalance() {
        return balance;
    }
}
