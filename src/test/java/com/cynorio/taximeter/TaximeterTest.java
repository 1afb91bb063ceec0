/*
 * Exercises the taximeter directly under Robolectric, with no activity involved. Helper methods
 * save a tariff, optionally with distance or time bands, and start the shared taximeter on a saved
 * order. Others feed it GPS fixes along the equator and advance the main looper clock. Each test
 * then compares the helper's price and the statement's time and distance with hand-worked figures.
 * The lon field carries the position from one go call to the next within a test, so each move is
 * relative to the last one. The last test checks the location buffer's speed windowing on its own.
 */
package com.cynorio.taximeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;

import com.cynorio.AppTestCase;
import com.cynorio.db.*;

import org.junit.Test;

import java.time.Duration;

public class TaximeterTest extends AppTestCase {

    private final Taximeter t = app.getTaximeter();
    private Order order;
    private double lon;

    /**
     * Saves a tariff with a fixed idle speed of 5 and the time-and-distance algorithm. inclMin and
     * inclKm are the minutes and km the minimum price covers, and or decides whether reaching
     * either one ends the inclusion.
     */
    private Tariff tariff(double minPrice, float perKm, float perMin, float inclMin, float inclKm, boolean or) {
        Tariff r = new Tariff();
        r.minPrice = minPrice;
        r.pricePerKm = perKm;
        r.pricePerMinute = perMin;
        r.minPriceIncludesMinutes = inclMin;
        r.minPriceIncludesKms = inclKm;
        r.minPriceOperationOr = or;
        r.idleSpeed = 5;
        r.algorithm = Tariff.Algorithm.TIME_AND_DISTANCE;
        r.save();
        return r;
    }

    /**
     * Each call makes a fresh order with the taximeter always on and starts the shared taximeter
     * on it, replacing the order field that price() reads.
     */
    private void start(Tariff r) {
        order = new Order();
        order.tariff = r;
        order.taximeterCalcMethod = TaximeterCalcMethod.ALWAYS_ENABLED;
        order.save();
        t.start(order);
    }

    private void band(Tariff r, double from, double to, double perKm, double fixed) {
        DistancePrice p = new DistancePrice();
        p.tariff = r;
        p.fromKm = from;
        p.toKm = to;
        p.pricePerKm = perKm;
        p.fixedPrice = fixed;
        p.save();
    }

    private void timeBand(Tariff r, double from, double to, double perMin, double fixed) {
        TimePrice p = new TimePrice();
        p.tariff = r;
        p.fromMinute = from;
        p.toMinute = to;
        p.pricePerMinute = perMin;
        p.fixedPrice = fixed;
        p.save();
    }

    private static Location fix(long time, float speed) {
        Location l = new Location("gps");
        l.setTime(time);
        l.setSpeed(speed);
        return l;
    }

    // km east along the equator, speed in m/s
    private void go(double km, float speed) {
        // 111.3195 km is one degree of longitude on the equator, so go(1.25, 0) moves about
        // 0.01123 degrees east while latitude stays 0.
        lon += km / 111.31949079327357;
        Location l = fix(System.currentTimeMillis(), speed);
        l.setLongitude(lon);
        t.onLocationChanged(l);
    }

    private static void tick(int seconds) {
        // Advances the main looper's clock and runs what falls due, which is what moves the
        // statement's time on in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private double price() {
        return TaximeterHelper.getPrice(app, t, order);
    }

    @Test
    public void distanceBandsFixedPricesAndZone() {
        // Minimum price 40 covers the first km; outside the bands distance costs 2 per km, and
        // time is free.
        Tariff r = tariff(40, 2, 0, 0, 1, false);
        band(r, 0, 1.95, 1, 0);
        band(r, 1.95, 2.95, 0, 7);
        // No band covers 2.95 to 3.95 km, so the plain steps in the sum below fall there at the
        // tariff's 2 per km, which is 0.2 per 0.1 km step.
        band(r, 3.95, 100, 3, 0);
        start(r);
        // The first fix only sets the start point. The four moves of 1.25 km and one of 0.25 km
        // then give 5.25 km, 4.25 of them past the included km.
        go(0, 0);
        for (int i = 0; i < 4; i++) {
            go(1.25, 0);
        }
        go(0.25, 0);
        // 4.25 paid km: 2.0 at 1/km, fixed 7, ten plain steps of 0.2, three of 0.3
        assertEquals(51.9, price(), 1e-9);
        assertTrue(TaximeterHelper.isUseTaximeter(app, Order.load(Order.class, order.getId())));
        assertFalse(TaximeterHelper.isUseTaximeter(app, new Order()));
        // price() reads this in-memory order, so changing its method needs no save.
        order.taximeterCalcMethod = TaximeterCalcMethod.ONLY_TIME_ENABLED;
        assertEquals(48.6, price(), 1e-9);
        order.taximeterCalcMethod = TaximeterCalcMethod.ALWAYS_ENABLED;
        TariffZone zone = new TariffZone();
        zone.pricePerKm = 5;
        zone.charge = 30;
        // The zone is set on the taximeter without being saved; the expected price grows by 33
        // over the 51.9 without a zone.
        t.setTariffZone(zone);
        assertEquals(84.9, price(), 1e-9);
    }

    @Test
    public void timeBandsIdleSpeedPauseAndListeners() {
        // Minimum price 10 covers one minute; outside the time bands, 1 per km and 1 per minute
        // apply.
        Tariff r = tariff(10, 1, 1, 1, 0, false);
        timeBand(r, 0, 1.25, 2, 0);
        timeBand(r, 1.25, 2.25, 0, 5);
        // Registered before start so that the tariff and status events of starting are heard too.
        final StringBuilder heard = new StringBuilder();
        final int[] updates = {0};
        t.addTaximeterUpdateListener(new TaximeterUpdateListener() {
            public void onTaximeterUpdate(Taximeter x) { updates[0]++; }
            public void onTariffChanged(Tariff x) { heard.append('t'); }
            public void onTariffZoneChanged(TariffZone x) { heard.append('z'); }
            public void onStatusChanged(int s) { heard.append(s); }
            public void onIdleChanged(boolean idle) { heard.append(idle ? 'I' : 'M'); }
        });
        start(r);
        tick(300);
        // 240 paid idle s: three half minutes at 2/min, fixed 5, three at the plain 1/min
        assertEquals(19.5, price(), 1e-9);
        // At least one update per ticked second.
        assertTrue(updates[0] >= 300);
        // 10 m/s is 36 km/h, above the idle speed of 5, so this fix should switch to moving. Time
        // keeps running while moving, but the price stays the same because no distance is added.
        go(0, 10);
        tick(3);
        assertEquals(303, t.getStatement().getTime());
        assertEquals(19.5, price(), 1e-9);
        t.pause(true);
        tick(5);
        // The 1 km covered during the pause adds no distance, and the 5 paused seconds add no
        // time.
        go(1, 10);
        assertEquals(303, t.getStatement().getTime());
        assertEquals(0, t.getStatement().getDistance(), 1e-9);
        t.pause(false);
        // Only the 0.5 km after resuming counts, which is 500 m.
        go(0.5, 10);
        tick(1);
        assertEquals(500, t.getStatement().getDistance(), 0.01);
        assertEquals(304, t.getStatement().getTime());
        t.stop();
        tick(5);
        assertEquals(304, t.getStatement().getTime());
        // The expected events in order: tariff set, status 2 on start, moving, 3 on pause, 2 on
        // resume, 1 on stop. No idle or zone event is heard.
        assertEquals("t2M321", heard.toString());
    }

    @Test
    public void minPriceInclusions() {
        // Minimum price 10 covers 2 minutes or 1 km, with 1 per km and 1 per minute beyond.
        start(tariff(10, 1, 1, 2, 1, true));
        tick(30);
        go(0, 0);
        // crossing the included km uses up the included minutes ("or")
        go(1.55, 0);
        tick(30);
        go(0.5, 0);
        assertEquals(1050, t.getStatement().getPaidDistance(), 0.01);
        // 10 + 1.05 km × 1 + 30 s × 1/min = 10 + 1.05 + 0.5 = 11.55. The second 30 s are paid even
        // though only a minute has passed.
        assertEquals(11.55, price(), 1e-9);
        Tariff timeOrDistance = tariff(0, 0, 1, 0, 0, false);
        timeOrDistance.algorithm = Tariff.Algorithm.TIME_OR_DISTANCE;
        // Starting again on a new order restarts the taximeter without a stop. lon is not reset,
        // so the next go(0, 0) sets the new start point.
        start(timeOrDistance);
        go(0, 0);
        go(3, 0);
        tick(60);
        // Under time-or-distance with only a time price, 3 km and 60 s are expected to cost
        // exactly one minute's 1.0.
        assertEquals(1.0, price(), 1e-9);
    }

    @Test
    public void locationBufferWindow() {
        LocationBuffer b = new LocationBuffer();
        assertEquals(0, b.speed());
        long now = System.currentTimeMillis();
        b.add(fix(now - 10000, 50));
        b.add(fix(now, 3));
        b.add(fix(now, 4.5f));
        // The ten-second-old fix is left out of the default window, and 3 matches the mean of 3
        // and 4.5 (3.75) cut to an int.
        assertEquals(3, b.speed());
        assertEquals(50, b.speed(now - 10000, now - 10000));
        for (int i = 0; i < 4; i++) {
            b.add(fix(now, 10));
        }
        // The expected values fit a mean over the latest five fixes cut to an int. (4.5 + 4 × 10)
        // / 5 = 8.9 gives 8, and one more 10 pushes out the 4.5 to give 10.
        assertEquals(8, b.speed(0, now));
        b.add(fix(now, 10));
        assertEquals(10, b.speed(0, now));
        b.clear();
        assertEquals(0, b.speed(0, now));
    }
}
