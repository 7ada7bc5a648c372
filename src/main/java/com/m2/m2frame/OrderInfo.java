/*
 * Turns the game's pay JSON into six public string fields, one per key of the same name.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's pay request, parsed from its JSON; absent keys stay "".
 */
public class OrderInfo {
    public String orderId = "", productId = "", orderAmount = "", extendInfo = "", serverId = "", userId = "";

    public OrderInfo(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString gives "" for a missing key and turns a number into its text, so an
            // orderAmount of 6 becomes "6".
            orderId = jsonObject.optString("orderId");
            productId = jsonObject.optString("productId");
            orderAmount = jsonObject.optString("orderAmount");
            extendInfo = jsonObject.optString("extendInfo");
            serverId = jsonObject.optString("serverId");
            userId = jsonObject.optString("userId");
        } catch (JSONException e) {
            // Text that does not parse leaves every field at "" and the constructor still returns.
            e.printStackTrace();
        }
    }
}
