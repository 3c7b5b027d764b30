/*
 * Immutable pair of strings, with public final fields set once in the constructor.
 */
package com.ixdario.authentication.gesture;

/**
 * 一条足迹: 场所名称与时间.
 */
public class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
