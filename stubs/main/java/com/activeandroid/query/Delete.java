// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a DELETE: {@code new Delete().from(Order.class).where(...).execute()}. */
public final class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
