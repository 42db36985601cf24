// Stand-in for LiteOrm's com.litesuits.orm.db.DataBaseConfig (library not served by any registry).
// Written from this project's callers; not the library's source.
package com.litesuits.orm.db;

import android.content.Context;

import com.litesuits.orm.db.assit.SQLiteHelper;

/**
 * Settings for one database file: its name, schema version, the upgrade hook and SQL logging.
 */
public class DataBaseConfig {
    public static final String DEFAULT_DB_NAME = "liteorm.db";
    public static final int DEFAULT_DB_VERSION = 1;

    public Context context;
    public String dbName = DEFAULT_DB_NAME;
    public int dbVersion = DEFAULT_DB_VERSION;
    /** Logs every SQL statement with android.util.Log when true. */
    public boolean debugged = false;
    /** Called from onUpgrade when dbVersion is higher than the stored version; may be null. */
    public SQLiteHelper.OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (dbName != null && dbName.length() > 0) {
            this.dbName = dbName;
        }
    }

    @Override
    public String toString() {
        return "DataBaseConfig{dbName=" + dbName + ", dbVersion=" + dbVersion + ", debugged=" + debugged + "}";
    }
}
