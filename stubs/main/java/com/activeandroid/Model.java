// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A row of the model's table. Fields marked {@link Column} are its columns; a field holding
 * another model stores that row's id and is loaded with the row.
 */
public abstract class Model {

    private static final Map<Class<?>, List<Field>> COLUMNS = new ConcurrentHashMap<>();

    private Long id;

    public final Long getId() {
        return id;
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id = ?", id).executeSingle();
    }

    /** Inserts the row, or updates it once it has an id. Returns the id. */
    public final Long save() {
        List<Field> columns = columns(getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Field field : columns) {
            String sep = names.length() > 0 ? "," : "";
            names.append(sep).append(quote(columnName(field))).append(id == null ? "" : "=?");
            marks.append(sep).append('?');
        }
        String table = quote(tableName(getClass()));
        String sql = id == null
                ? "INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")"
                : "UPDATE " + table + " SET " + names + " WHERE Id=?";
        SQLiteStatement statement = Cache.openDatabase().compileStatement(sql);
        try {
            int i = 1;
            for (Field field : columns) {
                DatabaseUtils.bindObjectToProgram(statement, i++, toSql(field.get(this)));
            }
            if (id == null) {
                id = statement.executeInsert();
            } else {
                statement.bindLong(i, id);
                statement.executeUpdateDelete();
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            statement.close();
        }
        Cache.notifyChange(getClass());
        return id;
    }

    public final void delete() {
        Cache.openDatabase().execSQL("DELETE FROM " + quote(tableName(getClass())) + " WHERE Id=?",
                new Object[]{id});
        Cache.notifyChange(getClass());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Model && id != null && id.equals(((Model) o).id)
                && tableName(getClass()).equals(tableName(o.getClass()));
    }

    @Override
    public int hashCode() {
        return id == null ? super.hashCode() : (tableName(getClass()) + id).hashCode();
    }

    /** A value as SQLite stores it: booleans as 0/1, dates as ms, enums by name, models by id. */
    public static Object toSql(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Model) {
            return ((Model) value).id;
        }
        return value;
    }

    public static String tableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    public static String quote(String name) {
        return '"' + name + '"';
    }

    static String createTableSql(Class<? extends Model> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(tableName(type))).append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            Class<?> t = field.getType();
            String sqlType = t == float.class || t == Float.class || t == double.class || t == Double.class
                    ? "REAL" : t == String.class || t.isEnum() ? "TEXT" : "INTEGER";
            sql.append(", ").append(quote(columnName(field))).append(' ').append(sqlType);
        }
        return sql.append(')').toString();
    }

    /** Runs a SELECT on the model's table and builds one model per row. */
    public static <T extends Model> List<T> query(Class<T> type, String sql, String[] args) {
        List<T> models = new ArrayList<>();
        Cursor cursor = Cache.openDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Each row builds a new instance here, whereas ActiveAndroid first looks the id up
                // in its entity cache and reuses a model it already holds. In this stub, two loads
                // of one row therefore give distinct objects.
                T model = type.getDeclaredConstructor().newInstance();
                ((Model) model).id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                for (Field field : columns(type)) {
                    int index = cursor.getColumnIndexOrThrow(columnName(field));
                    if (!cursor.isNull(index)) {
                        field.set(model, fromCursor(cursor, index, field.getType()));
                    }
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object fromCursor(Cursor cursor, int index, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (t == Date.class) {
            return new Date(cursor.getLong(index));
        } else if (t.isEnum()) {
            return Enum.valueOf((Class) t, cursor.getString(index));
        } else if (Model.class.isAssignableFrom(t)) {
            return load((Class<? extends Model>) t, cursor.getLong(index));
        }
        return cursor.getString(index);
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = COLUMNS.get(type);
        if (columns == null) {
            columns = new ArrayList<>();
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
            COLUMNS.put(type, columns);
        }
        return columns;
    }

    private static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }
}
