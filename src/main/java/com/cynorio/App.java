/*
 * Builds the process-wide services once, when the application starts. The ActiveAndroid cache is
 * set up first with the model classes; then the preferences, taximeter, location manager, request
 * manager and socket client are created. Each packet code is then bound to a handler on the
 * client. Every handler is given this App, so handlers and the getters below share the same single
 * instances for as long as the process lives.
 */
package com.cynorio;

import android.app.Application;

import com.activeandroid.Cache;
import com.cynorio.db.Address;
import com.cynorio.db.Answer;
import com.cynorio.db.DistancePrice;
import com.cynorio.db.Order;
import com.cynorio.db.OrderType;
import com.cynorio.db.Parking;
import com.cynorio.db.PaymentType;
import com.cynorio.db.Question;
import com.cynorio.db.RejectReason;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffZone;
import com.cynorio.db.TimePrice;
import com.cynorio.http.RequestManager;
import com.cynorio.location.LocationManager;
import com.cynorio.socket.Client;
import com.cynorio.socket.data.RbtOrderData;
import com.cynorio.socket.data.ReservedOrderData;
import com.cynorio.socket.data.UpUpOrderData;
import com.cynorio.socket.handler.BroadcastHandler;
import com.cynorio.socket.handler.ConfigHandler;
import com.cynorio.socket.handler.CurrentOrderHandler;
import com.cynorio.socket.handler.DeleteOrderHandler;
import com.cynorio.socket.handler.DriverBalanceUpdated;
import com.cynorio.socket.handler.OrdersHandler;
import com.cynorio.socket.handler.ParkingsQueuesHandler;
import com.cynorio.socket.handler.RatingHandler;
import com.cynorio.socket.handler.SessionOpenedHandler;
import com.cynorio.socket.handler.TariffZoneHandler;
import com.cynorio.socket.packet.PacketCode;
import com.cynorio.taximeter.Taximeter;
import com.squareup.picasso.Picasso;

public class App extends Application {

    /**
     * All five service fields are set only in onCreate, so the getters return null if anything
     * reads them before onCreate has run.
     */
    private Preferences preferences;
    private Client client;
    private Taximeter taximeter;
    private LocationManager locationManager;
    private RequestManager requestManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any service is built, so the database tables exist before anything that may
        // read or write orders, tariffs or parkings is created.
        Cache.initialize(this, Order.class, OrderType.class, Address.class, Parking.class,
                PaymentType.class, RejectReason.class, Question.class, Answer.class, Tariff.class,
                DistancePrice.class, TimePrice.class, TariffZone.class);
        preferences = new Preferences(this);
        taximeter = new Taximeter();
        locationManager = new LocationManager(this);
        requestManager = new RequestManager();
        // The client must exist before the registerHandler calls below, since each of them is made
        // on this instance.
        client = new Client(this);
        client.registerHandler(PacketCode.SESSION_OPENED_PACKET_CODE, new SessionOpenedHandler(this));
        client.registerHandler(PacketCode.CONFIG_PACKET_CODE, new ConfigHandler(this));
        client.registerHandler(PacketCode.PARCKINGS_QUEUES_PACKET_CODE, new ParkingsQueuesHandler(this));
        client.registerHandler(PacketCode.BROADCAST_PACKET_CODE, new BroadcastHandler(this));
        // One OrdersHandler class serves three packet codes; each instance is told apart only by
        // the order data class it is given.
        client.registerHandler(PacketCode.UPUP_ORDERS, new OrdersHandler<>(this, UpUpOrderData.class));
        client.registerHandler(PacketCode.RBT_ORDERS, new OrdersHandler<>(this, RbtOrderData.class));
        client.registerHandler(PacketCode.RESERVED_ORDERS_PACKET_CODE,
                new OrdersHandler<>(this, ReservedOrderData.class));
        client.registerHandler(PacketCode.CURRENT_ORDER_PACKET_CODE, new CurrentOrderHandler(this));
        client.registerHandler(PacketCode.DELETE_ORDER_PACKET_CODE, new DeleteOrderHandler(this));
        client.registerHandler(PacketCode.TARIFF_ZONE_PACKET_CODE, new TariffZoneHandler(this));
        client.registerHandler(PacketCode.RATING_PACKET_CODE, new RatingHandler(this));
        client.registerHandler(PacketCode.DRIVER_BALANCE_UPDATED, new DriverBalanceUpdated(this));
        // Picasso's own start-up provider is not run by every host, so the singleton is set here; a
        // host that creates the application twice in one process keeps the first one.
        try {
            // Picasso accepts a singleton only once, so a second call throws
            // IllegalStateException, which the catch below ignores.
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // kept
        }
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public Client getClient() {
        return client;
    }

    public Taximeter getTaximeter() {
        return taximeter;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }
}
