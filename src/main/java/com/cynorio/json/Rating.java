package com.cynorio.json;

import com.cynorio.ui.listItemTemplate.ListItem;
import com.google.gson.annotations.JsonAdapter;

import java.util.Date;

/**
 * A rating event: the rule that charged it, its points and when they expire.
 */
public class Rating implements ListItem {

    public String rule;
    @JsonAdapter(ServerDateAdapter.class)
    public Date chargeDate;
    public int value;
    @JsonAdapter(ServerDateAdapter.class)
    public Date expireDate;
}
