/*
 * Carries a game's purchase request: order id, product, price, extra data, server and role ids,
 * and an audit flag. Values come from the setters or from fromJsonObject. toJsonObject is not
 * overridden here, so toJson produces only the empty object built by JsonBean.
 */
package com.sylavik.games.sdk.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderInfo extends JsonBean implements Serializable {
    private String gameOrderId;
    private String productId;
    private Float price;
    private String extra;
    private int gameServerId;
    private String gameRoleId;
    private int audit;

    public int getAudit() {
        return audit;
    }

    public String getExtra() {
        return extra;
    }

    public String getGameOrderId() {
        return gameOrderId;
    }

    public String getGameRoleId() {
        return gameRoleId;
    }

    public int getGameServerId() {
        return gameServerId;
    }

    public Float getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setGameRoleId(String gameRoleId) {
        this.gameRoleId = gameRoleId;
    }

    public void setGameServerId(int gameServerId) {
        this.gameServerId = gameServerId;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public void fromJsonObject(JSONObject json) {
        super.fromJsonObject(json);
        if (json != null) {
            gameOrderId = json.optString("gameOrderId");
            productId = json.optString("productId");
            // optDouble returns NaN for a missing or non-numeric price, so price ends up as a
            // boxed NaN rather than null.
            price = (float) json.optDouble("price");
            extra = json.optString("extra");
            // A missing server id reads as -1, whereas the other int field defaults to 0.
            gameServerId = json.optInt("gameServerId", -1);
            gameRoleId = json.optString("gameRoleId");
            // The JSON key is isAudit, not audit. A missing key gives 0.
            audit = json.optInt("isAudit", 0);
        }
    }
}
