/*
 * Defines the MessagePack shapes of the settings packet that ConfigHandler stores. Each @Message
 * class is read as an array in field declaration order, so reordering fields here changes which
 * values land where. Nested lists carry the reject reasons, the tariffs with their distance and
 * time price bands, and the order types with their payment types.
 */
package com.cynorio.socket.data;

import org.msgpack.annotation.Message;

import java.util.List;

/**
 * Server settings sent after login. Enum values travel as their names: taximeterWithPrice is a
 * TaximeterCalcMethod, algorithm a Tariff.Algorithm.
 */
@Message
public class ConfigData {

    public String currency;
    public int maxAllowedParks;
    public boolean ratingEnabled;
    public boolean showOrderIdInArchive;
    public boolean showPickupTime;
    public List<RejectReasonData> rejectReasons;
    public List<TariffData> tariffs;
    public List<OrderTypeData> orderTypes;

    @Message
    public static class RejectReasonData {
        public int reasonId;
        public String name;
    }

    @Message
    public static class TariffData {
        public int tariffId;
        public String name;
        public float pricePerKm;
        public float pricePerMinute;
        public float idleSpeed;
        /**
         * Sent as text and turned into a Tariff.Algorithm by valueOf in ConfigHandler, so it must
         * match a constant name exactly.
         */
        public String algorithm;
        public float minPriceIncludesMinutes;
        public float minPriceIncludesKms;
        public double minPrice;
        public boolean minPriceOperationOr;
        public List<DistancePriceData> distancePrices;
        public List<TimePriceData> timePrices;
    }

    @Message
    public static class DistancePriceData {
        /**
         * Bounds and prices of one distance band of a tariff; TimePriceData below has the same
         * shape measured in minutes.
         */
        public double fromKm;
        public double toKm;
        public double pricePerKm;
        public double fixedPrice;
    }

    @Message
    public static class TimePriceData {
        public double fromMinute;
        public double toMinute;
        public double pricePerMinute;
        public double fixedPrice;
    }

    @Message
    public static class OrderTypeData {
        public int typeId;
        public String name;
        /**
         * Likewise a TaximeterCalcMethod constant name; tariffId links this order type to one of
         * the tariffs in the same packet.
         */
        public String taximeterWithPrice;
        public int tariffId;
        public List<PaymentTypeData> paymentTypes;
    }

    @Message
    public static class PaymentTypeData {
        public int typeId;
        public String name;
        public boolean bonus;
        public boolean inputCheckNumber;
        public double minPayment;
        public float minPaymentPercent;
        public double maxPayment;
        public float maxPaymentPercent;
        public boolean enabled;
    }
}
