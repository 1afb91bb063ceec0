/*
 * Reacts to a balance-updated packet by posting a DriverEvents.DriverBalanceUpdate with argument 0
 * on the default EventBus, whatever the decoded BanData contains.
 */
package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.driver.DriverEvents;
import com.cynorio.socket.data.BanData;

import de.greenrobot.event.EventBus;

public class DriverBalanceUpdated extends AbstractPacketHandler<BanData> {

    public DriverBalanceUpdated(App app) {
        super(app, BanData.class);
    }

    @Override
    public void handle(BanData data) {
        EventBus.getDefault().post(new DriverEvents.DriverBalanceUpdate(0));
    }

}
