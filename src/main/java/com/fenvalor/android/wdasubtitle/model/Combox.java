/*
 * Holds an immutable option pair: key is the stored code and value the text shown in a drop-down.
 */
package com.fenvalor.android.wdasubtitle.model;

/**
 * 下拉选项：编号与显示名称
 */
public class Combox {
    private String key;
    private String value;

    public Combox(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
