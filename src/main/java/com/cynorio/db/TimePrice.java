package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A tariff's price for the minutes from fromMinute up to toMinute. */
@Table(name = "TimePrices")
public class TimePrice extends Model {

    @Column public Tariff tariff;
    @Column public double fromMinute;
    @Column public double toMinute;
    @Column public double pricePerMinute;
    @Column public double fixedPrice;
}
