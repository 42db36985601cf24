// Stand-in for LiteOrm's com.litesuits.orm.db.model.ConflictAlgorithm (library not served by any registry).
// Written from this project's callers; not the library's source.
package com.litesuits.orm.db.model;

/**
 * SQLite's ON CONFLICT clause for INSERT/UPDATE ("UPDATE OR REPLACE ...").
 */
public enum ConflictAlgorithm {
    None(""),
    Replace(" OR REPLACE");

    private final String sql;

    ConflictAlgorithm(String sql) {
        this.sql = sql;
    }

    /** The text put right after INSERT or UPDATE, e.g. " OR REPLACE"; empty for None. */
    public String getAlgorithm() {
        return sql;
    }
}
