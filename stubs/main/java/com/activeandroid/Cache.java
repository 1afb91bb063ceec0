// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/** Holds the app's context and its one SQLite database. */
public final class Cache {

    private static Context context;
    private static volatile SQLiteDatabase db;

    private Cache() {
    }

    /**
     * Opens the database and creates a table for each model class that lacks one. A second call
     * (a new Application under Robolectric) replaces the database handle.
     */
    @SafeVarargs
    public static synchronized void initialize(Context context, Class<? extends Model>... models) {
        Cache.context = context;
        db = context.openOrCreateDatabase("cynorio.db", Context.MODE_PRIVATE, null);
        for (Class<? extends Model> model : models) {
            db.execSQL(Model.createTableSql(model));
        }
    }

    public static Context getContext() {
        return context;
    }

    public static SQLiteDatabase openDatabase() {
        return db;
    }

    /** The content URI on which changes of a model's table are announced. */
    public static Uri getTableUri(Class<? extends Model> type) {
        return Uri.parse("content://" + context.getPackageName() + "/" + Model.tableName(type));
    }

    /** Tells the table's observers, such as started loaders, that its rows changed. */
    public static void notifyChange(Class<? extends Model> type) {
        context.getContentResolver().notifyChange(getTableUri(type), null);
    }
}
