// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a SELECT of whole rows: {@code new Select().from(Order.class).where(...)}. */
public final class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
