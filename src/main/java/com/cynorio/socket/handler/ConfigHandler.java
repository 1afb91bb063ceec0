/*
 * Applies the settings packet on the socket reader thread in three steps: scalar settings go to
 * preferences, the old reference rows are deleted, then the new lists are written. Tariffs are
 * written before order types because saveOrderType looks up each order type's tariff by id in the
 * rows just saved. Price bands, reject reasons and payment types not linked to an order row are
 * deleted and recreated. Tariff and order type rows are found by server id and overwritten in
 * place.
 */
package com.cynorio.socket.handler;

import com.activeandroid.query.Delete;
import com.cynorio.App;
import com.cynorio.Preferences;
import com.cynorio.db.DistancePrice;
import com.cynorio.db.OrderType;
import com.cynorio.db.PaymentType;
import com.cynorio.db.RejectReason;
import com.cynorio.db.Tariff;
import com.cynorio.db.TimePrice;
import com.cynorio.socket.data.ConfigData;
import com.cynorio.taximeter.TaximeterCalcMethod;

/**
 * Stores the server settings in the preferences and the reject reasons, tariffs, order types and
 * their payment types in the database. Tariff and order type rows are updated in place, so the
 * orders that point at them keep their links.
 */
public class ConfigHandler extends AbstractPacketHandler<ConfigData> {

    public ConfigHandler(App app) {
        super(app, ConfigData.class);
    }

    @Override
    public void handle(ConfigData data) {
        Preferences preferences = app.getPreferences();
        preferences.setCurrency(data.currency);
        preferences.setMaxAllowedParks(data.maxAllowedParks);
        preferences.setRatingEnabled(data.ratingEnabled);
        preferences.setShowOrderIdInArchive(data.showOrderIdInArchive);
        preferences.setShowPickupTime(data.showPickupTime);

        // Reject reasons and the price bands of every tariff are wiped, so after each packet only
        // the bands sent in it exist.
        new Delete().from(RejectReason.class).execute();
        new Delete().from(DistancePrice.class).execute();
        new Delete().from(TimePrice.class).execute();
        // Payment types linked to an order row are kept, so an order's stored payments survive;
        // the rows created by saveOrderType have no order row and are cleared here on the next
        // packet.
        new Delete().from(PaymentType.class).where("OrderRow IS NULL").execute();

        // A missing list is skipped, so its old rows stay deleted and no new ones are written.
        if (data.rejectReasons != null) {
            for (ConfigData.RejectReasonData item : data.rejectReasons) {
                RejectReason reason = new RejectReason();
                reason.reasonId = item.reasonId;
                reason.name = item.name;
                reason.save();
            }
        }
        if (data.tariffs != null) {
            for (ConfigData.TariffData item : data.tariffs) {
                saveTariff(item);
            }
        }
        if (data.orderTypes != null) {
            for (ConfigData.OrderTypeData item : data.orderTypes) {
                saveOrderType(item);
            }
        }
    }

    private void saveTariff(ConfigData.TariffData item) {
        // Reusing the stored row keeps its database id, so orders and order types that point at it
        // stay linked; e.g. a packet with tariffId 3 updates the stored tariff 3 instead of adding
        // a second one.
        Tariff tariff = Tariff.getByTariffId(item.tariffId);
        if (tariff == null) {
            tariff = new Tariff();
        }
        tariff.tariffId = item.tariffId;
        tariff.name = item.name;
        tariff.pricePerKm = item.pricePerKm;
        tariff.pricePerMinute = item.pricePerMinute;
        tariff.idleSpeed = item.idleSpeed;
        // valueOf throws IllegalArgumentException on a name that is not a constant; Client's
        // reader catches and logs it, and the rows written before that point stay written.
        tariff.algorithm = item.algorithm == null ? null : Tariff.Algorithm.valueOf(item.algorithm);
        tariff.minPriceIncludesMinutes = item.minPriceIncludesMinutes;
        tariff.minPriceIncludesKms = item.minPriceIncludesKms;
        tariff.minPrice = item.minPrice;
        tariff.minPriceOperationOr = item.minPriceOperationOr;
        // The tariff is saved before its bands so that each band's tariff link points at a stored
        // row.
        tariff.save();

        if (item.distancePrices != null) {
            for (ConfigData.DistancePriceData band : item.distancePrices) {
                DistancePrice price = new DistancePrice();
                price.tariff = tariff;
                price.fromKm = band.fromKm;
                price.toKm = band.toKm;
                price.pricePerKm = band.pricePerKm;
                price.fixedPrice = band.fixedPrice;
                price.save();
            }
        }
        if (item.timePrices != null) {
            for (ConfigData.TimePriceData band : item.timePrices) {
                TimePrice price = new TimePrice();
                price.tariff = tariff;
                price.fromMinute = band.fromMinute;
                price.toMinute = band.toMinute;
                price.pricePerMinute = band.pricePerMinute;
                price.fixedPrice = band.fixedPrice;
                price.save();
            }
        }
    }

    private void saveOrderType(ConfigData.OrderTypeData item) {
        OrderType type = OrderType.getByTypeId(item.typeId);
        if (type == null) {
            type = new OrderType();
        }
        type.typeId = item.typeId;
        type.name = item.name;
        type.taximeterWithPrice = item.taximeterWithPrice == null ? null
                : TaximeterCalcMethod.valueOf(item.taximeterWithPrice);
        // Null when no stored tariff has this id, including any saved just before; the order type
        // is then stored without a tariff.
        type.tariff = Tariff.getByTariffId(item.tariffId);
        type.save();

        if (item.paymentTypes != null) {
            for (ConfigData.PaymentTypeData data : item.paymentTypes) {
                // A new row for each payment type, linked to this order type; the previous
                // unlinked rows were removed in handle.
                PaymentType payment = new PaymentType();
                payment.typeId = data.typeId;
                payment.name = data.name;
                payment.bonus = data.bonus;
                payment.inputCheckNumber = data.inputCheckNumber;
                payment.minPayment = data.minPayment;
                payment.minPaymentPercent = data.minPaymentPercent;
                payment.maxPayment = data.maxPayment;
                payment.maxPaymentPercent = data.maxPaymentPercent;
                payment.enabled = data.enabled;
                payment.orderType = type;
                payment.save();
            }
        }
    }
}
