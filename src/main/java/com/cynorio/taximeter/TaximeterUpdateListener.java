package com.cynorio.taximeter;

import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;

/**
 * Hears the taximeter's changes on the main thread. onTaximeterUpdate follows every change.
 */
public interface TaximeterUpdateListener {

    void onTaximeterUpdate(Taximeter taximeter);

    void onTariffChanged(Tariff tariff);

    void onTariffZoneChanged(TariffZone tariffZone);

    void onStatusChanged(int status);

    void onIdleChanged(boolean idle);
}
