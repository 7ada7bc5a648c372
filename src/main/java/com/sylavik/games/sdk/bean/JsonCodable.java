/*
 * Contract for beans that fill themselves from a JSON string and write themselves back to one.
 */
package com.sylavik.games.sdk.bean;

public interface JsonCodable {
    void fromJson(String content);
    String toJson();
}
