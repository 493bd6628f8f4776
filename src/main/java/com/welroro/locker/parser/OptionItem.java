/*
 * Selectable option parsed from JSON, which can be duplicated through clone or copy.
 */
package com.welroro.locker.parser;

import org.json.JSONObject;

public class OptionItem implements Cloneable {
    public String text;
    public String color;
    public String value;
    public String subtitle;
    public boolean chosen;
    public String langTitle;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * The key choose sets chosen, which is false when missing. Missing strings become empty, and
     * subtitle is not read here.
     */
    public OptionItem parseFields(JSONObject json) {
        try {
            text = json.optString("text");
            color = json.optString("color");
            value = json.optString("value");
            langTitle = json.optString("langTitle");
            chosen = json.optBoolean("choose");
        } catch (Exception | Error e) {
        }
        return this;
    }

    /**
     * Object.clone makes a field-by-field copy, and implementing Cloneable keeps it from throwing.
     * The copy shares the String values, which are immutable.
     */
    public OptionItem copy() throws CloneNotSupportedException {
        return (OptionItem) super.clone();
    }
}
