// Stand-in for LiteOrm's com.litesuits.orm.db.assit.WhereBuilder (library not served by any registry).
// Written from this project's callers; not the library's source.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A WHERE clause for one bean class. The clause text uses "?" placeholders and the values are kept
 * apart as bind arguments; pieces added one after another are joined with AND.
 */
public class WhereBuilder {
    private final Class<?> tableClass;
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    /**
     * Adds a condition such as "createDate<?" with its values. A null or empty condition adds
     * nothing (its values are ignored).
     */
    public WhereBuilder where(String condition, Object... values) {
        if (condition == null || condition.trim().length() == 0) {
            return this;
        }
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append('(').append(condition).append(')');
        if (values != null) {
            args.addAll(Arrays.asList(values));
        }
        return this;
    }

    /** Adds "column=?" with the value bound. */
    public WhereBuilder equals(String column, Object value) {
        return where(column + "=?", value);
    }

    public Class<?> getTableClass() {
        return tableClass;
    }

    public boolean isEmpty() {
        return clause.length() == 0;
    }

    /** The clause without the WHERE keyword; empty when no condition was added. */
    public String getWhereClause() {
        return clause.toString();
    }

    public Object[] getWhereArgs() {
        return args.toArray();
    }

    @Override
    public String toString() {
        return "WhereBuilder{" + clause + " " + args + "}";
    }
}
