// Stand-in for com.litesuits.orm.LiteOrm, the LiteOrm library (not served by any registry).
// A small ORM over android.database.sqlite written from this project's callers
// (db/LiteOrmDBUtil.java, db/DBUtils.java); not the library's source.
package com.litesuits.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores plain beans, one table per bean class:
 * <ul>
 * <li>the table is named by the class's simple name and is created (or given missing columns) on
 * first use;</li>
 * <li>columns are the non-static, non-transient fields of the class and its super-classes. String,
 * primitives, their boxes and enums are stored as they are, byte[] as a BLOB, any other type as
 * fastjson JSON text that is parsed back into the field's (generic) type. Fields of android.* types
 * (Bitmap, Drawable ...) are not stored;</li>
 * <li>the primary key is the field named "id", else the field named "_id", else the table has no
 * key of its own (SQLite's rowid). A numeric key that is null, 0 or negative is assigned by SQLite
 * on save and written back into the bean.</li>
 * </ul>
 * Every value reaches SQLite as a bound parameter. Condition and column names given by callers
 * (QueryBuilder/WhereBuilder) are SQL text.
 */
public class LiteOrm {
    private static final String TAG = "LiteOrm";

    private static final Map<Class<?>, TableInfo> TABLES = new ConcurrentHashMap<>();

    private final DataBaseConfig config;
    private final SQLiteHelper helper;
    private final Set<String> checkedTables = Collections.synchronizedSet(new HashSet<String>());

    protected LiteOrm(DataBaseConfig config) {
        this.config = config;
        this.helper = new SQLiteHelper(config.context, config.dbName, null, config.dbVersion, config.onUpdateListener);
    }

    /** Opens (lazily) the database described by config. Related objects are never cascaded. */
    public static LiteOrm newSingleInstance(DataBaseConfig config) {
        return new LiteOrm(config);
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    // ------------------------------------------------------------------ save / insert

    /**
     * Inserts the bean, replacing a row with the same primary key. Returns the new row id, or -1 on
     * failure. A collection passed here is saved element by element (the count is returned).
     */
    public <T> long save(T entity) {
        if (entity == null) {
            return -1;
        }
        if (entity instanceof Collection) {
            return save((Collection<?>) entity);
        }
        TableInfo info = tableInfo(entity.getClass());
        SQLiteDatabase db = open(info);
        return insert(db, info, entity);
    }

    /** Saves every element in one transaction; returns how many were stored. */
    public <T> int save(Collection<T> list) {
        return inTransaction(list, (db, info, bean) -> insert(db, info, bean) != -1 ? 1 : 0);
    }

    private long insert(SQLiteDatabase db, TableInfo info, Object entity) {
        boolean autoKey = info.key != null && info.key.isNumeric() && isUnsetNumber(info.key.get(entity));
        List<Column> cols = new ArrayList<>();
        for (Column c : info.columns) {
            if (autoKey && c == info.key) continue;
            cols.add(c);
        }
        String sql;
        if (cols.isEmpty()) {
            sql = "INSERT INTO " + quote(info.table) + " DEFAULT VALUES";
        } else {
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (Column c : cols) {
                if (names.length() > 0) {
                    names.append(',');
                    marks.append(',');
                }
                names.append(quote(c.name));
                marks.append('?');
            }
            sql = "INSERT OR REPLACE INTO " + quote(info.table) + " (" + names + ") VALUES (" + marks + ")";
        }
        Object[] values = new Object[cols.size()];
        for (int i = 0; i < cols.size(); i++) {
            values[i] = cols.get(i).toDbValue(cols.get(i).get(entity));
        }
        log(sql, values);
        SQLiteStatement st = db.compileStatement(sql);
        long rowId;
        try {
            bind(st, values);
            rowId = st.executeInsert();
        } finally {
            st.close();
        }
        if (autoKey && rowId != -1) {
            info.key.setNumber(entity, rowId);
        }
        return rowId;
    }

    // ------------------------------------------------------------------ update

    /**
     * Updates the row with the bean's primary key using the given conflict algorithm (Replace: a
     * row that would clash on a unique column is replaced). Returns the number of rows changed;
     * 0 when the bean has no key or no such row exists.
     */
    public <T> int update(T entity, ConflictAlgorithm conflictAlgorithm) {
        if (entity == null) {
            return 0;
        }
        if (entity instanceof Collection) {
            int n = 0;
            for (Object o : (Collection<?>) entity) n += update(o, conflictAlgorithm);
            return n;
        }
        TableInfo info = tableInfo(entity.getClass());
        SQLiteDatabase db = open(info);
        return updateRow(db, info, entity, conflictAlgorithm);
    }

    /** Updates every bean by its primary key in one transaction; returns the rows changed. */
    public <T> int update(Collection<T> list) {
        return inTransaction(list, (db, info, bean) -> updateRow(db, info, bean, ConflictAlgorithm.None));
    }

    private int updateRow(SQLiteDatabase db, TableInfo info, Object entity, ConflictAlgorithm algorithm) {
        if (info.key == null) {
            Log.w(TAG, "update: " + info.table + " has no id/_id field, nothing updated");
            return 0;
        }
        Object keyValue = info.key.toDbValue(info.key.get(entity));
        if (keyValue == null) {
            return 0;
        }
        StringBuilder set = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (Column c : info.columns) {
            if (c == info.key) continue;
            if (set.length() > 0) set.append(',');
            set.append(quote(c.name)).append("=?");
            values.add(c.toDbValue(c.get(entity)));
        }
        if (values.isEmpty()) {
            return 0;
        }
        values.add(keyValue);
        String alg = algorithm == null ? "" : algorithm.getAlgorithm();
        String sql = "UPDATE" + alg + " " + quote(info.table) + " SET " + set + " WHERE " + quote(info.key.name) + "=?";
        return executeUpdateDelete(db, sql, values.toArray());
    }

    // ------------------------------------------------------------------ delete

    /**
     * Deletes the bean's row by primary key. For a class without an id/_id field, the rows whose
     * simple columns all equal the bean's non-null values are deleted. Returns the rows deleted.
     */
    public <T> int delete(T entity) {
        if (entity == null) {
            return 0;
        }
        if (entity instanceof WhereBuilder) {
            return delete((WhereBuilder) entity);
        }
        if (entity instanceof Class) {
            return deleteAll((Class<?>) entity);
        }
        if (entity instanceof Collection) {
            return delete((Collection<?>) entity);
        }
        TableInfo info = tableInfo(entity.getClass());
        SQLiteDatabase db = open(info);
        return deleteRow(db, info, entity);
    }

    /** Deletes every row of the class's table. */
    public <T> int delete(Class<T> claxx) {
        return deleteAll(claxx);
    }

    /** Deletes the rows matching the builder's condition; an empty condition deletes all rows. */
    public int delete(WhereBuilder where) {
        TableInfo info = tableInfo(where.getTableClass());
        SQLiteDatabase db = open(info);
        String sql = "DELETE FROM " + quote(info.table);
        if (!where.isEmpty()) {
            sql += " WHERE " + where.getWhereClause();
        }
        return executeUpdateDelete(db, sql, where.getWhereArgs());
    }

    /** Deletes each bean (by primary key) in one transaction; returns the rows deleted. */
    public <T> int delete(Collection<T> list) {
        return inTransaction(list, this::deleteRow);
    }

    /** Deletes every row of the class's table; returns how many were deleted. */
    public <T> int deleteAll(Class<T> claxx) {
        TableInfo info = tableInfo(claxx);
        SQLiteDatabase db = open(info);
        return executeUpdateDelete(db, "DELETE FROM " + quote(info.table), new Object[0]);
    }

    private int deleteRow(SQLiteDatabase db, TableInfo info, Object entity) {
        if (info.key != null) {
            Object keyValue = info.key.toDbValue(info.key.get(entity));
            if (keyValue == null) {
                return 0;
            }
            return executeUpdateDelete(db, "DELETE FROM " + quote(info.table) + " WHERE " + quote(info.key.name) + "=?",
                    new Object[]{keyValue});
        }
        StringBuilder where = new StringBuilder();
        List<Object> values = new ArrayList<>();
        for (Column c : info.columns) {
            if (c.kind == Kind.JSON || c.kind == Kind.BLOB) continue;
            Object v = c.toDbValue(c.get(entity));
            if (v == null) continue;
            if (where.length() > 0) where.append(" AND ");
            where.append(quote(c.name)).append("=?");
            values.add(v);
        }
        if (values.isEmpty()) {
            return 0;
        }
        return executeUpdateDelete(db, "DELETE FROM " + quote(info.table) + " WHERE " + where, values.toArray());
    }

    // ------------------------------------------------------------------ query

    public <T> long queryCount(Class<T> claxx) {
        TableInfo info = tableInfo(claxx);
        SQLiteDatabase db = open(info);
        String sql = "SELECT COUNT(*) FROM " + quote(info.table);
        log(sql, null);
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Every row of the class's table, in storage order. */
    public <T> ArrayList<T> query(Class<T> claxx) {
        return query(new QueryBuilder<>(claxx));
    }

    public <T> ArrayList<T> query(QueryBuilder<T> qb) {
        TableInfo info = tableInfo(qb.getQueryClass());
        SQLiteDatabase db = open(info);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(info.table));
        WhereBuilder where = qb.getWhereBuilder();
        Object[] args = new Object[0];
        if (!where.isEmpty()) {
            sql.append(" WHERE ").append(where.getWhereClause());
            args = where.getWhereArgs();
        }
        if (qb.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(qb.getOrderBy());
        }
        if (qb.getLimit() != null) {
            sql.append(" LIMIT ").append(qb.getLimit());
        }
        return rawQuery(db, info, qb.getQueryClass(), sql.toString(), args);
    }

    /** The row whose primary key (or rowid, for a class without id/_id) equals id, or null. */
    public <T> T queryById(long id, Class<T> claxx) {
        return queryByKey(id, claxx);
    }

    private <T> T queryByKey(Object id, Class<T> claxx) {
        if (id == null) {
            return null;
        }
        TableInfo info = tableInfo(claxx);
        SQLiteDatabase db = open(info);
        String keyName = info.key != null ? quote(info.key.name) : "rowid";
        String sql = "SELECT * FROM " + quote(info.table) + " WHERE " + keyName + "=? LIMIT 1";
        ArrayList<T> list = rawQuery(db, info, claxx, sql, new Object[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    private <T> ArrayList<T> rawQuery(SQLiteDatabase db, TableInfo info, Class<T> claxx, String sql, Object[] args) {
        String[] sargs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            sargs[i] = argString(args[i]);
        }
        log(sql, args);
        ArrayList<T> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, sargs);
        try {
            while (cursor.moveToNext()) {
                T bean = newInstance(claxx);
                for (Column c : info.columns) {
                    int idx = cursor.getColumnIndex(c.name);
                    if (idx >= 0 && !cursor.isNull(idx)) {
                        c.read(cursor, idx, bean);
                    }
                }
                result.add(bean);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    // ------------------------------------------------------------------ helpers

    /** One row operation on a bean; returns how many rows it stored, changed or deleted. */
    private interface RowWork {
        int apply(SQLiteDatabase db, TableInfo info, Object bean);
    }

    /** Runs work on every non-null element in one transaction; returns the sum of its counts. */
    private int inTransaction(Collection<?> list, RowWork work) {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (Object t : list) {
                if (t == null) continue;
                TableInfo info = tableInfo(t.getClass());
                ensureTable(db, info);
                count += work.apply(db, info, t);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    private SQLiteDatabase open(TableInfo info) {
        SQLiteDatabase db = getWritableDatabase();
        ensureTable(db, info);
        return db;
    }

    /** Creates the table on first use and adds columns for fields the stored table lacks. */
    private void ensureTable(SQLiteDatabase db, TableInfo info) {
        if (checkedTables.contains(info.table)) {
            return;
        }
        synchronized (checkedTables) {
            if (checkedTables.contains(info.table)) {
                return;
            }
            StringBuilder cols = new StringBuilder();
            for (Column c : info.columns) {
                if (cols.length() > 0) cols.append(", ");
                cols.append(quote(c.name)).append(' ').append(c.sqlType());
                if (c == info.key) cols.append(" PRIMARY KEY");
            }
            String create = cols.length() == 0
                    ? "CREATE TABLE IF NOT EXISTS " + quote(info.table) + " (\"_rowid_placeholder\" INTEGER)"
                    : "CREATE TABLE IF NOT EXISTS " + quote(info.table) + " (" + cols + ")";
            log(create, null);
            db.execSQL(create);

            Set<String> existing = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + quote(info.table) + ")", null);
            try {
                int nameIdx = c.getColumnIndex("name");
                while (c.moveToNext()) {
                    existing.add(c.getString(nameIdx));
                }
            } finally {
                c.close();
            }
            for (Column col : info.columns) {
                if (!existing.contains(col.name)) {
                    String alter = "ALTER TABLE " + quote(info.table) + " ADD COLUMN " + quote(col.name) + " " + col.sqlType();
                    log(alter, null);
                    db.execSQL(alter);
                }
            }
            checkedTables.add(info.table);
        }
    }

    private int executeUpdateDelete(SQLiteDatabase db, String sql, Object[] args) {
        log(sql, args);
        SQLiteStatement st = db.compileStatement(sql);
        try {
            bind(st, args);
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    /** Binds each value by its type: null, whole numbers, decimals, byte[], anything else as text. */
    private static void bind(SQLiteStatement st, Object[] values) {
        if (values == null) return;
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            int idx = i + 1;
            if (v == null) {
                st.bindNull(idx);
            } else if (v instanceof Float || v instanceof Double) {
                st.bindDouble(idx, ((Number) v).doubleValue());
            } else if (v instanceof Number) {
                st.bindLong(idx, ((Number) v).longValue());
            } else if (v instanceof Boolean) {
                st.bindLong(idx, (Boolean) v ? 1 : 0);
            } else if (v instanceof byte[]) {
                st.bindBlob(idx, (byte[]) v);
            } else {
                st.bindString(idx, argString(v));
            }
        }
    }

    /** A query argument as text; SQLite applies the column's affinity when comparing. */
    private static String argString(Object v) {
        if (v == null) {
            throw new IllegalArgumentException("null query argument; use IS NULL in the condition instead");
        }
        if (v instanceof Boolean) return (Boolean) v ? "1" : "0";
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof String || v instanceof Number || v instanceof Character) return String.valueOf(v);
        return JSON.toJSONString(v);
    }

    private void log(String sql, Object[] args) {
        if (config.debugged) {
            StringBuilder sb = new StringBuilder(sql);
            if (args != null && args.length > 0) {
                sb.append("  args=");
                for (Object a : args) sb.append('[').append(a).append(']');
            }
            Log.d(TAG, sb.toString());
        }
    }

    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static boolean isUnsetNumber(Object v) {
        return v == null || (v instanceof Number && ((Number) v).longValue() <= 0);
    }

    private static <T> T newInstance(Class<T> claxx) {
        try {
            Constructor<T> ctor = claxx.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(claxx.getName() + " needs a no-argument constructor to be read back", e);
        }
    }

    private static TableInfo tableInfo(Class<?> claxx) {
        TableInfo info = TABLES.get(claxx);
        if (info == null) {
            info = new TableInfo(claxx);
            TABLES.put(claxx, info);
        }
        return info;
    }

    // ------------------------------------------------------------------ mapping

    private enum Kind {STRING, INTEGER, BOOLEAN, REAL, CHAR, BLOB, ENUM, JSON}

    private static final class TableInfo {
        final String table;
        final List<Column> columns = new ArrayList<>();
        final Column key;

        TableInfo(Class<?> claxx) {
            table = claxx.getSimpleName();
            Set<String> seen = new HashSet<>();
            for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    if (f.getType().getName().startsWith("android.")) continue;
                    if (!seen.add(f.getName())) continue;
                    f.setAccessible(true);
                    columns.add(new Column(f));
                }
            }
            Column k = null;
            for (Column col : columns) {
                if (col.name.equals("id")) k = col;
            }
            if (k == null) {
                for (Column col : columns) {
                    if (col.name.equals("_id")) k = col;
                }
            }
            key = k;
        }
    }

    private static final class Column {
        final Field field;
        final String name;
        final Kind kind;

        Column(Field field) {
            this.field = field;
            this.name = field.getName();
            this.kind = kindOf(field.getType());
        }

        private static Kind kindOf(Class<?> t) {
            if (t == String.class) return Kind.STRING;
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                    || t == short.class || t == Short.class || t == byte.class || t == Byte.class) return Kind.INTEGER;
            if (t == boolean.class || t == Boolean.class) return Kind.BOOLEAN;
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) return Kind.REAL;
            if (t == char.class || t == Character.class) return Kind.CHAR;
            if (t == byte[].class) return Kind.BLOB;
            if (t.isEnum()) return Kind.ENUM;
            return Kind.JSON;
        }

        boolean isNumeric() {
            return kind == Kind.INTEGER;
        }

        String sqlType() {
            switch (kind) {
                case INTEGER:
                case BOOLEAN:
                    return "INTEGER";
                case REAL:
                    return "REAL";
                case BLOB:
                    return "BLOB";
                default:
                    return "TEXT";
            }
        }

        Object get(Object bean) {
            try {
                return field.get(bean);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The field value as SQLite stores it: Long, Double, String, byte[] or null. */
        Object toDbValue(Object v) {
            if (v == null) return null;
            switch (kind) {
                case STRING:
                    return v;
                case INTEGER:
                    return ((Number) v).longValue();
                case BOOLEAN:
                    return (Boolean) v ? 1L : 0L;
                case REAL:
                    return ((Number) v).doubleValue();
                case CHAR:
                    return String.valueOf(v);
                case BLOB:
                    return v;
                case ENUM:
                    return ((Enum<?>) v).name();
                default:
                    return JSON.toJSONString(v);
            }
        }

        void setNumber(Object bean, long value) {
            Class<?> t = field.getType();
            try {
                if (t == int.class || t == Integer.class) field.set(bean, (int) value);
                else if (t == long.class || t == Long.class) field.set(bean, value);
                else if (t == short.class || t == Short.class) field.set(bean, (short) value);
                else if (t == byte.class || t == Byte.class) field.set(bean, (byte) value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        void read(Cursor c, int idx, Object bean) {
            Class<?> t = field.getType();
            try {
                switch (kind) {
                    case STRING:
                        field.set(bean, c.getString(idx));
                        break;
                    case INTEGER:
                        setNumber(bean, c.getLong(idx));
                        break;
                    case BOOLEAN:
                        field.set(bean, c.getLong(idx) != 0);
                        break;
                    case REAL:
                        if (t == float.class || t == Float.class) field.set(bean, (float) c.getDouble(idx));
                        else field.set(bean, c.getDouble(idx));
                        break;
                    case CHAR: {
                        String s = c.getString(idx);
                        if (s != null && s.length() > 0) field.set(bean, s.charAt(0));
                        break;
                    }
                    case BLOB:
                        field.set(bean, c.getBlob(idx));
                        break;
                    case ENUM:
                        try {
                            field.set(bean, Enum.valueOf((Class) t, c.getString(idx)));
                        } catch (IllegalArgumentException unknownName) {
                            Log.w(TAG, "unknown " + t.getSimpleName() + " value " + c.getString(idx));
                        }
                        break;
                    default:
                        try {
                            field.set(bean, JSON.parseObject(c.getString(idx), field.getGenericType()));
                        } catch (RuntimeException badJson) {
                            Log.w(TAG, "cannot read " + name + " as " + field.getGenericType(), badJson);
                        }
                        break;
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
