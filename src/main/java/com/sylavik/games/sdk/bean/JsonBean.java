/*
 * Base for beans backed by JSON. fromJson parses a string and passes the object to fromJsonObject,
 * and toJson serialises whatever toJsonObject returns. Subclasses override those two hooks.
 */
package com.sylavik.games.sdk.bean;

import org.json.JSONObject;

public class JsonBean implements JsonCodable {


    @Override
    public void fromJson(String content) {
        // Null input leaves the bean unchanged. A parse failure is printed and swallowed, so
        // callers cannot tell it apart from success.
        if (content == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            fromJsonObject(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toJson() {
        JSONObject json = toJsonObject(null);
        return json.toString();
    }

    protected JSONObject toJsonObject(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }

    protected void fromJsonObject(JSONObject json) {
    }
}
