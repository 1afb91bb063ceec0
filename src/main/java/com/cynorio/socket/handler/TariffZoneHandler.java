package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.db.TariffZone;
import com.cynorio.socket.data.TariffZoneData;

/**
 * Hands the current order's tariff zone to the taximeter.
 */
public class TariffZoneHandler extends AbstractPacketHandler<TariffZoneData> {

    public TariffZoneHandler(App app) {
        super(app, TariffZoneData.class);
    }

    @Override
    public void handle(TariffZoneData data) {
        TariffZone zone = new TariffZone();
        zone.zoneId = data.zoneId;
        zone.name = data.name;
        zone.pricePerKm = data.pricePerKm;
        zone.pricePerMinute = data.pricePerMinute;
        zone.charge = data.charge;
        runOnUiThread(() -> app.getTaximeter().setTariffZone(zone));
    }
}
