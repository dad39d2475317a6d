// Replacement for LiteOrm (not served here): a query of one entity's table.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    public final Class<T> entity;
    public String where;
    public Object[] whereArgs;

    private QueryBuilder(Class<T> entity) {
        this.entity = entity;
    }

    public static <T> QueryBuilder<T> create(Class<T> entity) {
        return new QueryBuilder<>(entity);
    }

    public QueryBuilder<T> where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }
}
