/*
 * Groups three strings under generic names. The constructor assigns them in argument order, and
 * the fields stay public and mutable.
 */
package com.sylavik.games.sdk.bean;

public class TripleValue {
    public String firstValue;
    public String secondValue;
    public String thirdValue;

    public TripleValue(String first, String second, String third) {
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
    }
}
