package com.cynorio.http.request;

import android.location.Location;

import com.cynorio.App;
import com.cynorio.db.Order;

import org.osmdroid.bonuspack.routing.Road;

import java.io.IOException;

/**
 * The route from the driver's location to the order's pickup point. Without a location the answer
 * is a null road and no call is made.
 */
public class RoadToClientRequest extends HttpRequest<Road> {

    private final Location location;

    public RoadToClientRequest(App app, int index, Location location, Order order) {
        super(app, index);
        this.location = location;
        if (location != null) {
            addParam("fromLat", location.getLatitude());
            addParam("fromLng", location.getLongitude());
            addParam("toLat", order.lat);
            addParam("toLng", order.lng);
        }
    }

    @Override
    protected String getPath() {
        return "route";
    }

    @Override
    protected Road load() throws IOException {
        return location == null ? null : super.load();
    }
}
