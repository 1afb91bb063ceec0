/*
 * Accumulates a trip's elapsed time, distance and their paid parts under a tariff and an optional
 * tariff zone, and turns them into a fare. getSum adds getDistancePrice and getTimePrice. Each
 * either multiplies a flat rate by the paid amount or, when the tariff has bands, walks in steps
 * from the previous paid amount and charges whichever band covers each step. The previous* fields
 * carry an earlier segment's totals, so the min-price allowances and the band positions continue
 * from where that segment stopped. isPaidDistance and isResetTimeInMinPrice read the tariff
 * directly, so a tariff must be set before they are called.
 */
package com.cynorio.taximeter;

import com.cynorio.db.DistancePrice;
import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;
import com.cynorio.db.TimePrice;
import com.cynorio.utils.DistanceUtils;
import com.cynorio.utils.TimeUtils;

public class Statement {

    Tariff tariff;
    TariffZone tariffZone;

    double distance;// m
    double previousDistance;// m

    /**
     * In metres, like paidDistance; getDistancePrice converts it to km as the start of the band
     * walk.
     */
    double previousPaidDistance;
    public double paidDistance;

    double time; // s
    double idleTime; // s
    double previousTime; // s

    /**
     * In seconds; getTimePrice converts it to minutes as the start of the band walk.
     */
    double previousPaidTime;
    public double paidTime;

    long startTime;
    long endTime;

    Order order;
    int overIdleSpeedCounter;

    public double getPreviousPaidDistance() {
        return previousPaidDistance;
    }

    public void setPreviousPaidDistance(double previousPaidDistance) {
        this.previousPaidDistance = previousPaidDistance;
    }

    public double getPreviousPaidTime() {
        return previousPaidTime;
    }

    public void setPreviousPaidTime(double previousPaidTime) {
        this.previousPaidTime = previousPaidTime;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public double getPreviousTime() {
        return previousTime;
    }

    public void setPreviousTime(double previousTime) {
        this.previousTime = previousTime;
    }

    public double getPreviousDistance() {
        return previousDistance;
    }

    public void setPreviousDistance(double previousDistance) {
        this.previousDistance = previousDistance;
    }

    public void start() {
        this.startTime = System.currentTimeMillis();
    }

    public void end() {
        this.endTime = System.currentTimeMillis();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getTime() {
        return (int) time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * A zone's rate takes precedence over the tariff's rate. Without either, the price is 0.
     */
    public float getMinutePrice() {
        if (isTariffZone()) {
            return getTariffZone().pricePerMinute;
        } else if (isTariff()) {
            return tariff.pricePerMinute;
        } else {
            return 0;
        }
    }

    /**
     * The paid seconds minus those still covered by the minimum price, floored at 0. E.g. paidTime
     * 300 with 120 seconds left in the min price gives 180.
     */
    public int getPaidTime() {
        double delta = Math.max(paidTime - getTimeInMinPrice(), 0);
        if (delta > time) {
            time += 0.1d;
        }
        return (int) delta;
    }

    public void setPaidTime(double paidTime) {
        this.paidTime = paidTime;
    }

    /**
     * Banded pricing advances a counter in 0.1 km steps. Each step is charged by the first band
     * containing the counter, e.g. a 20 per km band adds 2. A fixed-price band adds its fixedPrice
     * only at the step inside its first 0.1 km. A step with no found band, including one whose
     * band is excluded by the calc method, adds a tenth of getKilometerPrice.
     */
    public double getDistancePrice() {
        double distancePrice = 0;
        if (!isTariff()){
            return distancePrice;
        }

        if (tariff.getDistancePrices().isEmpty()) {
            return getKilometerPrice() * DistanceUtils.mToKm(getPaidDistance());
        } else {
            double from = DistanceUtils.mToKm(previousPaidDistance);
            double to = DistanceUtils.mToKm(previousPaidDistance) + DistanceUtils.mToKm(getPaidDistance());

            double counter = from;

            while (counter < to) {
                boolean found = false;
                for (DistancePrice distanceBand : tariff.getDistancePrices()) {

                    // With no order, distance bands always apply. The order's own method overrides
                    // the method of its type.
                    TaximeterCalcMethod method = TaximeterCalcMethod.ALWAYS_ENABLED;
                    if (order != null) {
                        if (order.taximeterCalcMethod != null) {
                            method = order.taximeterCalcMethod;
                        } else {
                            method = order.type.taximeterWithPrice;
                        }
                    }

                    if (distanceBand.fromKm <= counter && distanceBand.toKm > counter &&
                            method != TaximeterCalcMethod.ONLY_TIME_ENABLED &&
                            method != TaximeterCalcMethod.ONLY_TIME_TRANSFERS_DISABLED) {
                        if (distanceBand.fixedPrice == 0) {
                            distancePrice += distanceBand.pricePerKm * 0.1d;
                        } else {
                            if (distanceBand.fromKm <= counter && (distanceBand.fromKm + 0.1d) > counter) {
                                distancePrice += distanceBand.fixedPrice;
                            }
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    distancePrice += getKilometerPrice() * 0.1d;
                }

                counter += 0.1d;
            }
        }
        return distancePrice;
    }

    /**
     * Works like getDistancePrice, but in 0.5 minute steps. E.g. a 10 per minute band adds 5 per
     * step. A fixed-price band starting at minute 0 adds its fixedPrice once, at counter 0. The
     * calc method is not consulted here.
     */
    public double getTimePrice() {
        double timePrice = 0;

        if (!isTariff()){
            return timePrice;
        }

        if (tariff.getTimePrices().isEmpty()) {
            return getMinutePrice() * TimeUtils.secondsToMinutes(getPaidTime());
        } else {
            double from = TimeUtils.secondsToMinutes((int) previousPaidTime);
            double to = TimeUtils.secondsToMinutes((int) previousPaidTime) + TimeUtils.secondsToMinutes(getPaidTime());

            double counter = from;

            while (counter < to) {
                boolean found = false;
                for (TimePrice timeBand : tariff.getTimePrices()) {

                    if (timeBand.fromMinute <= counter && timeBand.toMinute > counter) {
                        if (timeBand.fixedPrice == 0) {
                            timePrice += timeBand.pricePerMinute * 0.5d;
                        } else {
                            if (timeBand.fromMinute <= counter && (timeBand.fromMinute + 0.5d) > counter) {
                                timePrice += timeBand.fixedPrice;
                            }
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    timePrice += getMinutePrice() * 0.5d;
                }

                counter += 0.5d;
            }
        }

        return timePrice;
    }

    /**
     * Under TIME_OR_DISTANCE without distance pricing, the trip is charged by time only, so paid
     * distance counts as 0.
     */
    public double getPaidDistance() {
        if (!isDistanceType() && isTimeOrDistanceAlgorithm()){
            return 0;
        } else {
            return paidDistance;
        }
    }

    public Tariff getTariff() {
        return tariff;
    }
    public void setTariff(Tariff tariff) {
        this.tariff = tariff;
    }

    public double getSum() {
        return getDistancePrice() + getTimePrice();
    }

    public double getZoneCharge() {
        return tariffZone != null ? tariffZone.charge : 0;
    }

    /**
     * Without a tariff, no speed counts as over idle.
     */
    boolean isOverIdleSpeed(double kmh) {
        return isTariff() ? kmh > tariff.idleSpeed : false;
    }

    boolean isTariff() {
        return tariff != null;
    }

    /**
     * Speeds below 5 km/h count as 0. Otherwise the result is a ratio, e.g. 15 km/h against an
     * idle speed of 10 gives 1.5.
     */
    double getPercentOfIdleSpeed(double kmh) {
        if (kmh < 5.0)
            return 0;
        return isTariff() ? kmh / tariff.idleSpeed : 0;
    }

    /**
     * time always grows. paidTime grows here only in the time-only case; otherwise it changes only
     * through setPaidTime.
     */
    public void addTime(double seconds) {
        time += seconds;

        if (!isTariff())
            return;

        if (!isDistanceType() && isTimeOrDistanceAlgorithm()){
            paidTime += seconds;
        }
    }

    public boolean isDistanceType() { // 0.000111 per km marks a distance tariff with zero kilometre price
        // This parses as (isTariff() && marker) ? true : getKilometerPrice() > 0, so otherwise a
        // positive zone or tariff km price decides.
        return isTariff() && tariff.pricePerKm == 0.000111f ? true : getKilometerPrice() > 0;
    }

    private boolean isTimeOrDistanceAlgorithm(){
        return isTariff() && tariff.algorithm == Tariff.Algorithm.TIME_OR_DISTANCE;
    }

    public float getKilometerPrice() {
        // The marker value forces 0 even when a zone has its own km price.
        if (isTariff() && tariff.pricePerKm == 0.000111f) {
            return 0;
        }
        if (isTariffZone()) {
            return getTariffZone().pricePerKm;
        } else if (isTariff()) {
            return tariff.pricePerKm;
        } else {
            return 0;
        }
    }

    public boolean isTariffZone() {
        return getTariffZone() != null;
    }

    public TariffZone getTariffZone() {
        return tariffZone;
    }

    public void setTariffZone(TariffZone tariffZone) {
        this.tariffZone = tariffZone;
    }

    /**
     * True once distance passes its min-price allowance, or, under the tariff's "or" min-price
     * operation, once paid time passes its allowance.
     */
    public boolean isPaidDistance() {
        return (tariff.isMinPriceOperationOr() && paidTime > getTimeInMinPrice())
                || distance > getDistanceInMinPrice();
    }

    /**
     * The included minutes in seconds, less time already used in a previous segment, floored at 0.
     * E.g. 5 included minutes with previousTime 200 gives 300 - 200 = 100; previousTime 400 gives
     * 0.
     */
    int getTimeInMinPrice() {
        if (isTariff()) {
            int s = (int) (TimeUtils.minutesToSeconds(tariff.minPriceIncludesMinutes) - previousTime);
            return s > 0 ? s : 0;
        } else {
            return 0;
        }
    }

    /**
     * The included km in metres, less previousDistance, floored at 0. E.g. 2 km with
     * previousDistance 500 gives 1500.
     */
    double getDistanceInMinPrice() {
        if (isTariff()) {
            double d = DistanceUtils.kmToM(tariff.minPriceIncludesKms) - previousDistance;
            return d > 0 ? d : 0;
        } else {
            return 0;
        }
    }

    public void setPaidDistance(double paidDistance) {
        this.paidDistance = paidDistance;
    }

    /**
     * True when adding distanceDelta carries distance across the min-price allowance while paid
     * time is still inside its own allowance. E.g. an allowance of 1500, distance 1400 and a delta
     * of 200 give 1600 > 1500.
     */
    public boolean isResetTimeInMinPrice(double distanceDelta) {
        return tariff.isMinPriceOperationOr() && distance < getDistanceInMinPrice() &&
                distance + distanceDelta > getDistanceInMinPrice() &&
                paidTime < getTimeInMinPrice();
    }

    /**
     * An unset end (0 or less) reports the current time, so a running trip's end moves with the
     * clock.
     */
    public long getEndTime() {
        return endTime <= 0 ? System.currentTimeMillis() : endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
