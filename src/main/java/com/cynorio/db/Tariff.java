package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

/** A tariff: base prices, the minimum price and optional distance and time bands. */
@Table(name = "Tariffs")
public class Tariff extends Model {

    public enum Algorithm {TIME_AND_DISTANCE, TIME_OR_DISTANCE}

    @Column public int tariffId;
    @Column public String name;
    @Column public float pricePerKm;
    @Column public float pricePerMinute;
    /** km/h */
    @Column public float idleSpeed;
    @Column public Algorithm algorithm;
    @Column public float minPriceIncludesMinutes;
    @Column public float minPriceIncludesKms;
    @Column public double minPrice;
    @Column public boolean minPriceOperationOr;

    // Read once per saved tariff: the taximeter asks for them on every price step.
    private List<DistancePrice> distancePrices;
    private List<TimePrice> timePrices;

    public static Tariff getByTariffId(int tariffId) {
        return new Select().from(Tariff.class).where("tariffId = ?", tariffId).executeSingle();
    }

    public boolean isMinPriceOperationOr() {
        return minPriceOperationOr;
    }

    /** The distance bands by fromKm; empty for a tariff not saved yet. */
    public List<DistancePrice> getDistancePrices() {
        if (getId() == null) {
            return new ArrayList<>();
        }
        if (distancePrices == null) {
            distancePrices = new Select().from(DistancePrice.class)
                    .where("tariff = ?", getId()).orderBy("fromKm").execute();
        }
        return distancePrices;
    }

    /** The time bands by fromMinute; empty for a tariff not saved yet. */
    public List<TimePrice> getTimePrices() {
        if (getId() == null) {
            return new ArrayList<>();
        }
        if (timePrices == null) {
            timePrices = new Select().from(TimePrice.class)
                    .where("tariff = ?", getId()).orderBy("fromMinute").execute();
        }
        return timePrices;
    }
}
