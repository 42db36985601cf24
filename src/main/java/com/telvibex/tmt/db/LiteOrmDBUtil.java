/*
 * Wraps one static LiteOrm instance bound to TechNow.db in static helpers for insert, query,
 * count, delete and update. createDb must run first: every other method dereferences liteOrm,
 * which stays null until then. Query helpers build a QueryBuilder from a where string, its values,
 * a descending order column and a limit, and hand it to LiteOrm.
 */
package com.telvibex.tmt.db;

import android.content.Context;
import android.text.TextUtils;

import com.telvibex.tmt.utils.StringUtils;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.SQLiteHelper;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.List;

public class LiteOrmDBUtil {
    /**
     * Set only by createDb and shared by every helper here.
     */
    private static LiteOrm liteOrm;
    public static final String DB_NAME = "TechNow.db";

    /**
     * 创建数据库
     *
     * @param context
     * @param listener
     */
    public static void createDb(Context context,
                                SQLiteHelper.OnUpdateListener listener) {
        DataBaseConfig config = new DataBaseConfig(context, DB_NAME);
        config.debugged = false;
        config.dbVersion = 1;
        config.onUpdateListener = listener;
        // Each createDb call reassigns the field, rebinding all helpers to the new instance.
        liteOrm = LiteOrm.newSingleInstance(config);
    }

    /**
     * 插入一条记录
     *
     * @param t
     */
    public static <T> long insert(T t) {
        return liteOrm.save(t);
    }

    /**
     * 插入多个
     *
     * @param list
     * @param <T>
     * @return
     */
    public static <T> int insertAll(List<T> list) {
        return liteOrm.save(list);
    }

    /**
     * 查询 某表数据的总数
     *
     * @param <T>
     * @return
     */
    public static <T> long queryCount(Class<T> cla) {
        return liteOrm.queryCount(cla);
    }

    public static <T> List<T> getQueryAll(Class<T> cla) {
        return liteOrm.query(cla);
    }

    /**
     * 根据where条件查询
     *
     * @param field 字段名
     * @param value 值
     * @param <T>
     * @return
     */
    public static <T> List<T> queryByWhere(Class<T> cla, String field, Object[] value) {
        // Appends =? to the field name, so field must be a bare column name; e.g. field id becomes
        // id=? bound to value.
        return liteOrm.query(new QueryBuilder<T>(cla).where(field
                + "=?", value));
    }

    public static <T> T queryByWhere(Class<T> cla, long id) {
        // Looks up by primary key through queryById; DBUtils.isChannelExit relies on this.
        return liteOrm.queryById(id, cla);
    }

    public static <T> List<T> queryByWhere(QueryBuilder<T> qb) {
        return liteOrm.query(qb);
    }

    public static <T> List<T> queryAll(Class<T> cla) {
        return liteOrm.query(cla);
    }
    public static <T> List<T> queryAllbyOrder(Class<T> cla,String orderByDesc) {
        return liteOrm.query(new QueryBuilder<T>(cla).appendOrderDescBy(orderByDesc));
    }

    /**
     * 根据where条件查询并限制个数
     *
     * @param field  字段名
     * @param value  值
     * @param length 个数
     * @param <T>
     * @return
     */
    public static <T> List<T> getQueryByWhereLength(Class<T> cla,
                                                    String field, Object[] value, int length) {
        // Starts at offset 0, so this returns at most the first length rows.
        return getQueryByWhereLength(cla, field, value, 0, length);
    }

    /**
     * 根据where条件查询并限制个数
     *
     * @param field       字段名
     * @param value       值
     * @param start       开始
     * @param length      个数
     * @param <T>
     * @return
     */
    public static <T> List<T> getQueryByWhereLength(Class<T> cla,
                                                    String field, Object[] value, int start, int length) {
        return liteOrm.query(new QueryBuilder<T>(cla).where(field, value)
                .limit(start, length));
    }
    /**
     * Returns at most length rows ordered by orderByDesc descending; a null or empty whereArgs
     * drops the where clause, otherwise whereArgs and value filter first. DBUtils passes null for
     * the first page and createDate<? for later ones.
     */
    public static <T> List<T> getQueryByWhereLength(Class<T> cla,
                                                    String whereArgs, Object[] value, int length,String orderByDesc) {
        return TextUtils.isEmpty(whereArgs)
                ? liteOrm.query(new QueryBuilder<T>(cla).appendOrderDescBy(orderByDesc).limit(0, length))
                : liteOrm.query(new QueryBuilder<T>(cla).where(whereArgs, value).appendOrderDescBy(orderByDesc)
                .limit(0, length));
    }

    /**
     * 删除，根据where条件
     *
     * @param whereArgs 删除条件
     * @param value     where条件的值
     * @return int 返回受影响行数
     */
    public static <T> int deleteWhere(Class<T> cla, String whereArgs, Object[] value) {
        // A null or blank condition returns -1 without touching the database instead of deleting
        // unfiltered; otherwise the count of deleted rows is returned.
        return (whereArgs != null && !StringUtils.isBlank(whereArgs)) ? liteOrm
                .delete(WhereBuilder.create(cla).where(whereArgs.toString(),
                        value)) : -1;
    }

    public static <T> int deleteWhere(WhereBuilder wb) {
        return liteOrm.delete(wb);
    }

    public static <T> int deleteWhere(Class<T> cla) {
        return liteOrm.delete(cla);
    }

    public static <T> int deleteWhere(T t) {
        return liteOrm.delete(t);
    }

    /**
     * 删除  某一个表 的全部
     *
     * @return int 返回受影响行数
     */
    public static <T> int deleteAll(Class<T> cla) {
        return liteOrm.deleteAll(cla);
    }

    /**
     * Deletes the rows of the given objects, unlike deleteAll(Class), which clears the whole
     * table.
     */
    public static <T> int deleteAll(List<T> list) {
        return liteOrm.delete(list);
    }


    public static <T> int update(T t) {

        // ConflictAlgorithm.Replace makes a conflicting existing row get replaced rather than the
        // update failing.
        return liteOrm.update(t, ConflictAlgorithm.Replace);
    }

    public static <T> int updateALL(List<T> list) {
        // Updates each object in the list without the Replace algorithm that update passes.
        return liteOrm.update(list);
    }

}
