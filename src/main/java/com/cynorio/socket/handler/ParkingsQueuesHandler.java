package com.cynorio.socket.handler;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.cynorio.App;
import com.cynorio.db.Parking;
import com.cynorio.driver.DriverEvents;
import com.cynorio.socket.data.ParkingsQueuesData;

import de.greenrobot.event.EventBus;

/**
 * Replaces the stored parkings with the server's, each with its queue of call signs.
 */
public class ParkingsQueuesHandler extends AbstractPacketHandler<ParkingsQueuesData> {

    public ParkingsQueuesHandler(App app) {
        super(app, ParkingsQueuesData.class);
    }

    @Override
    public void handle(ParkingsQueuesData data) {
        new Delete().from(Parking.class).execute();
        if (data.parkings != null) {
            for (ParkingsQueuesData.ParkingData item : data.parkings) {
                Parking parking = new Parking();
                parking.parkingId = item.parkingId;
                parking.name = item.name;
                parking.drivers = item.drivers == null ? "" : TextUtils.join(",", item.drivers);
                parking.save();
            }
        }
        EventBus.getDefault().post(new DriverEvents.ParkingsUpdated());
    }
}
