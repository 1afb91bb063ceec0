package com.cynorio.socket.handler;

import com.cynorio.App;
import com.cynorio.driver.DriverEvents;
import com.cynorio.socket.data.SessionOpenedData;

import de.greenrobot.event.EventBus;

/**
 * The server accepted the login.
 */
public class SessionOpenedHandler extends AbstractPacketHandler<SessionOpenedData> {

    public SessionOpenedHandler(App app) {
        super(app, SessionOpenedData.class);
    }

    @Override
    public void handle(SessionOpenedData data) {
        EventBus.getDefault().post(new DriverEvents.SessionOpened());
    }
}
