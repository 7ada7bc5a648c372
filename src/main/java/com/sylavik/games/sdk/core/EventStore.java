/*
 * Keeps purchases and analytics events in two local SQLite tables so they persist until they can
 * be sent. init must run before any other method, because every query goes through the
 * StoreDbHelper it creates, and close is the only method that tolerates a missing helper.
 * Purchases are read back only for the openId of the current LoginManager result, while events are
 * read in full and deleted by type and time. Both read methods return null, not an empty list,
 * when no row is found.
 */
package com.sylavik.games.sdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.TripleValue;
import com.sylavik.games.sdk.bean.UserCredential;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EventStore {

    private StoreDbHelper helper;

    private EventStore() {

    }

    private static EventStore instance;

    public static EventStore getInstance() {
        synchronized (EventStore.class) {
            if (EventStore.instance == null) {
                EventStore.instance = new EventStore();
            }
        }
        return instance;
    }

    /**
     * Only the first call creates the helper, and it is built from the application context so it
     * keeps no reference to the shorter-lived context passed in.
     */
    public void init(Context context) {
        if (this.helper == null) {
            this.helper = new StoreDbHelper(context.getApplicationContext());
        }
    }

    public List<UserCredential> getPurchases() {
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        List<UserCredential> credentialList = null;
        // Without a logged-in openId nothing is queried and the method returns null.
        if (loginResult != null && !TextUtils.isEmpty(loginResult.getOpenId())) {
            SQLiteDatabase readableDatabase = helper.getReadableDatabase();
            String selection = "openid LIKE ?";
            String[] selectionArgs = {loginResult.getOpenId()};
            // The openid is matched with LIKE, so characters such as % or _ in it act as
            // wildcards.
            Cursor cursor = readableDatabase.query("purcharse", null, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                UserCredential credential = new UserCredential();
                credential.setAccountId(cursor.getString(cursor.getColumnIndexOrThrow("openid")));
                // The orderid column travels in the credential's appId and the signature column in
                // its sessionToken, matching how savePurchase writes them; verified is always set
                // to false on read.
                credential.setAppId(cursor.getString(cursor.getColumnIndexOrThrow("orderid")));
                credential.setSessionToken(cursor.getString(cursor.getColumnIndexOrThrow("gp_data_signature")));
                credential.setPurchaseData(cursor.getString(cursor.getColumnIndexOrThrow("gp_purchase_data")));
                credential.setVerified(false);
                if (credentialList == null) {
                    credentialList = new ArrayList<>();
                }
                credentialList.add(credential);
            }
            cursor.close();
        }
        return credentialList;
    }

    public List<TripleValue> getEvents() {
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();
        String selection = null;
        String[] selectionArgs = null;
        // With no selection, every stored event is returned, in whatever order SQLite yields since
        // there is no ORDER BY.
        Cursor cursor = readableDatabase.query("event", null, selection, selectionArgs, null, null, null);
        List<TripleValue> eventList = null;
        while (cursor.moveToNext()) {
            String eventTime = cursor.getString(cursor.getColumnIndexOrThrow("event_time"));
            String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
            String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
            // Fields map as first = event_time, second = body and third = type, the same layout
            // saveEvent writes.
            TripleValue value = new TripleValue(eventTime, body, type);
            if (eventList == null) {
                eventList = new ArrayList<>();
            }
            eventList.add(value);
        }
        cursor.close();
        return eventList;
    }

    public void deletePurchase(String orderId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String purchaseClause = "orderid LIKE ?";
        String[] purchaseArgs = {orderId};
        // Every row whose orderid matches under LIKE is removed, not just one.
        db.delete("purcharse", purchaseClause, purchaseArgs);
    }

    public void deleteEvent(JSONObject eventObject) {
        // The JSON key "event" is matched against the type column and "eventTime" against
        // event_time; all rows sharing both values are deleted together.
        String eventTime = eventObject.optString("eventTime");
        String event = eventObject.optString("event");
        SQLiteDatabase db = helper.getWritableDatabase();
        String whereClause = "type = ? and event_time = ?";
        String[] selectionArgs = {event, eventTime};
        db.delete("event", whereClause, selectionArgs);
    }

    public void savePurchase(UserCredential credential) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String purchaseData = credential.getPurchaseData();
        String token = credential.getSessionToken();
        String accountId = credential.getAccountId();
        String orderId = credential.getAppId();
        ContentValues values = new ContentValues();
        values.put("gp_purchase_data", purchaseData);
        values.put("gp_data_signature", token);
        values.put("openid", accountId);
        values.put("orderid", orderId);
        // orderid has no uniqueness constraint, so saving the same credential twice stores two
        // rows, which deletePurchase later removes together.
        db.insert("purcharse", null, values);
    }

    public void saveEvent(TripleValue event) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("body", event.secondValue);
        values.put("event_time", event.firstValue);
        values.put("type", event.thirdValue);
        db.insert("event", null, values);
    }

    public void close() {
        if (helper == null) {
            return;
        }
        if (helper.getReadableDatabase() != null) {
            helper.getReadableDatabase().close();
        }
        if (helper.getWritableDatabase() != null) {
            helper.getWritableDatabase().close();
        }
    }

}
