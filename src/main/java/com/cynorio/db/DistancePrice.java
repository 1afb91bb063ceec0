package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A tariff's price for the kilometres from fromKm up to toKm. */
@Table(name = "DistancePrices")
public class DistancePrice extends Model {

    @Column public Tariff tariff;
    @Column public double fromKm;
    @Column public double toKm;
    @Column public double pricePerKm;
    @Column public double fixedPrice;
}
