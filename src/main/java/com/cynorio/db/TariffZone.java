package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** A zone whose prices override the tariff's, plus a fixed charge. */
@Table(name = "TariffZones")
public class TariffZone extends Model {

    @Column public int zoneId;
    @Column public String name;
    @Column public float pricePerKm;
    @Column public float pricePerMinute;
    @Column public double charge;
}
