// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/** A query on one model's table; where clauses are joined with AND and take {@code ?} values. */
public final class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where.append(where.length() > 0 ? " AND (" : "(").append(clause).append(')');
        for (Object arg : args) {
            this.args.add(Model.toSql(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    /** The matching rows, or an empty list after a delete. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String sql = " FROM " + Model.quote(Model.tableName(type))
                + (where.length() > 0 ? " WHERE " + where : "");
        if (delete) {
            Cache.openDatabase().execSQL("DELETE" + sql, args.toArray());
            Cache.notifyChange(type);
            return new ArrayList<>();
        }
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.valueOf(args.get(i));
        }
        return (List<T>) Model.query(type, "SELECT *" + sql
                + (orderBy != null ? " ORDER BY " + orderBy : ""), values);
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
