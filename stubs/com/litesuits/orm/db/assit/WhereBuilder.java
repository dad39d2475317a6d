// Replacement for LiteOrm (not served here): the rows of one entity's table that a where clause
// picks.
package com.litesuits.orm.db.assit;

public class WhereBuilder {
    public final Class<?> entity;
    public final String where;
    public final Object[] whereArgs;

    public WhereBuilder(Class<?> entity, String where, Object[] whereArgs) {
        this.entity = entity;
        this.where = where;
        this.whereArgs = whereArgs;
    }
}
