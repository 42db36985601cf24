// Stand-in for LiteOrm's com.litesuits.orm.db.assit.QueryBuilder (library not served by any registry).
// Written from this project's callers; not the library's source.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT over the table of one bean class: an optional WHERE (values bound as parameters),
 * ORDER BY columns and a LIMIT window.
 */
public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private final WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<>();
    private int limitStart = -1;
    private int limitCount = -1;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
        this.whereBuilder = new WhereBuilder(queryClass);
    }

    /** Adds a condition like "selected=?"; a null or empty condition leaves the query unfiltered. */
    public QueryBuilder<T> where(String condition, Object... values) {
        whereBuilder.where(condition, values);
        return this;
    }

    /** Sorts descending by the column; a null or empty column is ignored. */
    public QueryBuilder<T> appendOrderDescBy(String column) {
        if (column != null && column.trim().length() > 0) {
            orderBy.add(column + " DESC");
        }
        return this;
    }

    /** Returns at most count rows, skipping the first start rows. A negative count means no limit. */
    public QueryBuilder<T> limit(int start, int count) {
        this.limitStart = Math.max(0, start);
        this.limitCount = count;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /** The ORDER BY text without the keyword, or null. */
    public String getOrderBy() {
        if (orderBy.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String o : orderBy) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(o);
        }
        return sb.toString();
    }

    /** The LIMIT text without the keyword ("start,count"), or null. */
    public String getLimit() {
        if (limitCount < 0) {
            return null;
        }
        return limitStart + "," + limitCount;
    }
}
