package com.cynorio.taximeter;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures the current order. Status 1 stopped, 2 running, 3 paused. While running, a main-looper
 * tick adds each second to the Statement (paid while idle) and each fix adds the distance from
 * the previous one. Listeners are called on the main thread.
 */
public class Taximeter {

    public static final int STATUS_STOPPED = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 3;
    private static final long TICK_MS = 1000;

    private interface Event {
        void send(TaximeterUpdateListener listener);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<TaximeterUpdateListener> listeners = new ArrayList<>();
    private final LocationBuffer buffer = new LocationBuffer();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateIdle();
            double paidTime = statement.paidTime;
            statement.addTime(1);
            // An idle second is paid, unless addTime already paid it.
            if (idle && statement.paidTime == paidTime) {
                statement.paidTime += 1;
            }
            fire(null);
            handler.postDelayed(this, TICK_MS);
        }
    };

    private Statement statement = new Statement();
    private TariffZone tariffZone;
    private Location previous;
    private int status = STATUS_STOPPED;
    private boolean idle;

    /**
     * Starts a new statement on the order with its own tariff, else its type's tariff.
     */
    public void start(Order order) {
        final Tariff tariff = order.tariff != null ? order.tariff
                : order.type != null ? order.type.tariff : null;
        statement = new Statement();
        statement.setOrder(order);
        statement.setTariff(tariff);
        statement.setTariffZone(tariffZone);
        statement.start();
        buffer.clear();
        previous = null;
        idle = isIdleSpeed();
        fire(l -> l.onTariffChanged(tariff));
        setStatus(STATUS_RUNNING);
    }

    public void stop() {
        if (status != STATUS_STOPPED) {
            statement.end();
            setStatus(STATUS_STOPPED);
        }
    }

    public void pause(boolean pause) {
        if (pause && status == STATUS_RUNNING) {
            setStatus(STATUS_PAUSED);
        } else if (!pause && status == STATUS_PAUSED) {
            setStatus(STATUS_RUNNING);
        }
    }

    public boolean isStarted() {
        return status != STATUS_STOPPED;
    }

    public int getStatus() {
        return status;
    }

    public Statement getStatement() {
        return statement;
    }

    /**
     * The zone stays in force for later orders until another one arrives.
     */
    public void setTariffZone(final TariffZone zone) {
        tariffZone = zone;
        statement.setTariffZone(zone);
        fire(l -> l.onTariffZoneChanged(zone));
    }

    /**
     * Fixes while paused only move the starting point, so that distance is not counted.
     */
    public void onLocationChanged(Location location) {
        if (status == STATUS_STOPPED) {
            return;
        }
        if (status == STATUS_RUNNING && previous != null) {
            addDistance(previous.distanceTo(location));
        }
        previous = location;
        buffer.add(location);
        updateIdle();
        fire(null);
    }

    public void addTaximeterUpdateListener(TaximeterUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeTaximeterUpdateListener(TaximeterUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Distance beyond the minimum price's included distance is paid; with the "or" minimum price,
     * all of it once the included time is used up. Crossing the included distance first uses up
     * the included time.
     */
    private void addDistance(double delta) {
        Statement s = statement;
        if (s.getTariff() == null) {
            s.distance += delta;
            return;
        }
        if (s.isResetTimeInMinPrice(delta)) {
            s.paidTime = s.getTimeInMinPrice();
        }
        boolean timeUsed = s.getTariff().isMinPriceOperationOr() && s.paidTime > s.getTimeInMinPrice();
        s.distance += delta;
        if (s.isPaidDistance()) {
            s.paidDistance += timeUsed ? delta : Math.min(delta, s.distance - s.getDistanceInMinPrice());
        }
    }

    private void setStatus(final int newStatus) {
        status = newStatus;
        handler.removeCallbacks(tick);
        if (newStatus == STATUS_RUNNING) {
            handler.postDelayed(tick, TICK_MS);
        }
        fire(l -> l.onStatusChanged(newStatus));
    }

    private void updateIdle() {
        final boolean now = isIdleSpeed();
        if (now != idle) {
            idle = now;
            fire(l -> l.onIdleChanged(now));
        }
    }

    /**
     * Fix speeds are m/s, the tariff's idle speed km/h.
     */
    private boolean isIdleSpeed() {
        return !statement.isOverIdleSpeed(buffer.speed() * 3.6);
    }

    private void fire(final Event event) {
        Runnable r = () -> {
            for (TaximeterUpdateListener l : new ArrayList<>(listeners)) {
                if (event != null) {
                    event.send(l);
                }
                l.onTaximeterUpdate(this);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }
}
