// Stand-in for LiteOrm's com.litesuits.orm.db.assit.SQLiteHelper (library not served by any registry).
// Written from this project's callers; not the library's source.
package com.litesuits.orm.db.assit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the database file. Tables are created lazily by LiteOrm, one per bean class, so onCreate
 * does nothing; onUpgrade hands the version change to the OnUpdateListener, if any.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final OnUpdateListener onUpdateListener;

    public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                        OnUpdateListener listener) {
        super(context, name, factory, version);
        this.onUpdateListener = listener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are created on first use of each bean class
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (onUpdateListener != null) {
            onUpdateListener.onUpdate(db, oldVersion, newVersion);
        }
    }
}
