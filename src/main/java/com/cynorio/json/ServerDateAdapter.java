/*
 * Converts Date fields to and from the server's text format for Gson. write formats with
 * Locale.US, so the text does not depend on the device locale. read leaves parsing to
 * TimeUtils.stringToDate.
 */
package com.cynorio.json;

import com.cynorio.utils.TimeUtils;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes dates in the server's format (TimeUtils.DATE_FORMAT) for Gson fields marked
 * {@code @JsonAdapter(ServerDateAdapter.class)}.
 */
public class ServerDateAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared between Gson calls.
        out.value(value == null ? null : new SimpleDateFormat(TimeUtils.DATE_FORMAT, Locale.US).format(value));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        // A JSON null must be consumed with nextNull, because nextString throws on a NULL token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return TimeUtils.stringToDate(in.nextString());
    }
}
