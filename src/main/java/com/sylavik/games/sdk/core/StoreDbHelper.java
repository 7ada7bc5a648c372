/*
 * Defines the SQLite schema behind EventStore: a purcharse table for purchase data and an event
 * table for queued events, each keyed by an autoincrement _id. Table creation runs from the
 * constructor as well as through the normal onCreate path.
 */
package com.sylavik.games.sdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StoreDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "Ujoygames.db";
    private static final int VERSION = 1;

    public StoreDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null).close();
        // Make sure the tables exist even for a database created earlier
        SQLiteDatabase db = getWritableDatabase();
        // Calling onCreate directly is harmless on a database that already has the tables, because
        // both statements use create table if not exists.
        onCreate(db);
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists purcharse(_id integer primary key autoincrement,"
                + "gp_purchase_data text,"
                + "gp_data_signature text,"
                + "openid text,"
                + "orderid text)");
        db.execSQL("create table if not exists event(_id integer primary key autoincrement,"
                + "body text,"
                + "type text,"
                + "event_time text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, discarding all stored
        // purchases and events.
        if (newVersion != oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS purcharse");
            db.execSQL("DROP TABLE IF EXISTS event");
            onCreate(db);
        }
    }

}
