/*
 * Holds one country entry for the list: its code, display name and flag drawable id, all public
 * and mutable.
 */
package com.sylavik.games.sdk.bean;

public class Country {
    public String code;
    public String name;
    public int flagResId;

    public Country(String code, String name, int flagResId) {
        this.code = code;
        this.name = name;
        this.flagResId = flagResId;
    }
}
