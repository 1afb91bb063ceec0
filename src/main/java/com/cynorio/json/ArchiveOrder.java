/*
 * Holds one archived order read from JSON, with its date parsed through ServerDateAdapter, and
 * carries it between Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, or every later field reads
 * the wrong bytes. toString gives the text of its archive list row.
 */
package com.cynorio.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorio.utils.TimeUtils;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A finished order from the driver's archive.
 */
public class ArchiveOrder implements Parcelable {

    public int orderId;
    public String address;
    @JsonAdapter(ServerDateAdapter.class)
    public Date date;
    public double price;
    public String comment;
    public List<String> destinations = new ArrayList<>();

    public static final Creator<ArchiveOrder> CREATOR = new Creator<ArchiveOrder>() {
        @Override
        public ArchiveOrder createFromParcel(Parcel in) {
            ArchiveOrder order = new ArchiveOrder();
            order.orderId = in.readInt();
            order.address = in.readString();
            long time = in.readLong();
            // Long.MIN_VALUE is the marker writeToParcel writes for a null date, so a null date
            // comes back as null rather than as a Date at that instant.
            order.date = time == Long.MIN_VALUE ? null : new Date(time);
            order.price = in.readDouble();
            order.comment = in.readString();
            // readStringList fills the list the field initializer already created, so the
            // destinations arrive in the order writeStringList wrote them.
            in.readStringList(order.destinations);
            return order;
        }

        @Override
        public ArchiveOrder[] newArray(int size) {
            return new ArchiveOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderId);
        dest.writeString(address);
        dest.writeLong(date == null ? Long.MIN_VALUE : date.getTime());
        dest.writeDouble(price);
        dest.writeString(comment);
        dest.writeStringList(destinations);
    }

    /** The row text of the archive list: date and time, then the pickup address. */
    @Override
    public String toString() {
        // Example: with a date, the row is the formatted date, two spaces, then the address;
        // without a date, it is the address alone.
        return (date == null ? "" : TimeUtils.getDateTimeFormat().format(date) + "  ") + address;
    }
}
