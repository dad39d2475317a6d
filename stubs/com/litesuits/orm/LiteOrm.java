// Replacement for LiteOrm (not served here): keeps annotated entities in an SQLite table each,
// a TEXT column per field and an INTEGER primary key. Values are bound as parameters.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LiteOrm {
    private final SQLiteDatabase mDatabase;
    private final Set<Class<?>> mTables = new HashSet<>();

    private LiteOrm(SQLiteDatabase database) {
        mDatabase = database;
    }

    public static LiteOrm newSingleInstance(Context context, String name) {
        return new LiteOrm(context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null));
    }

    /**
     * Inserts the entity, or updates its row when its primary key is already set.
     */
    public long save(Object entity) {
        try {
            String table = table(entity.getClass());
            ContentValues values = new ContentValues();
            Field key = null;
            for (Field field : entity.getClass().getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                field.setAccessible(true);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = field;
                } else {
                    Object value = field.get(entity);
                    values.put(column.value(), value == null ? null : String.valueOf(value));
                }
            }
            long id = key.getLong(entity);
            if (id != 0) {
                mDatabase.update(table, values, key.getAnnotation(Column.class).value() + "=?",
                        new String[]{String.valueOf(id)});
            } else {
                id = mDatabase.insert(table, null, values);
                key.setLong(entity, id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T> ArrayList<T> query(QueryBuilder<T> builder) {
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = mDatabase.query(table(builder.entity), null, builder.where, args(builder.whereArgs),
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                T entity = builder.entity.newInstance();
                for (Field field : builder.entity.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    int index = cursor.getColumnIndexOrThrow(column.value());
                    // Only long fields are read back as numbers, and every other column field is
                    // set from the column's text, so a field of another type, such as int, fails
                    // here, whereas LiteOrm converts the stored value to the field's own type.
                    if (field.getType() == long.class) {
                        field.setLong(entity, cursor.getLong(index));
                    } else {
                        field.set(entity, cursor.getString(index));
                    }
                }
                list.add(entity);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public int delete(WhereBuilder builder) {
        return mDatabase.delete(table(builder.entity), builder.where, args(builder.whereArgs));
    }

    public void close() {
        mDatabase.close();
    }

    /**
     * The entity's table name, the table made first when it is not there yet.
     */
    private String table(Class<?> entity) {
        String table = entity.getAnnotation(Table.class).value();
        if (!mTables.add(entity)) {
            return table;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        String separator = "";
        for (Field field : entity.getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                // Every non-key column is declared TEXT here and filled from String.valueOf of the
                // field, unlike LiteOrm, which gives each column an SQL type taken from its
                // field's Java type.
                sql.append(separator).append('"').append(column.value()).append('"').append(
                        field.isAnnotationPresent(PrimaryKey.class) ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " TEXT");
                separator = ", ";
            }
        }
        mDatabase.execSQL(sql.append(')').toString());
        return table;
    }

    private static String[] args(Object[] values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }
}
