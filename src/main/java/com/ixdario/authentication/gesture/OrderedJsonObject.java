/*
 * Writes its keys in the order they were put, taken from a LinkedHashMap kept beside the parent's
 * own map, so the same sequence of puts always gives the same text.
 */
package com.ixdario.authentication.gesture;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按 put 的先后顺序输出文本的 JSONObject: 两端对同一段 context 文本求摘要.
 */
public class OrderedJsonObject extends JSONObject {

    private final Map<String, Object> ordered = new LinkedHashMap<String, Object>();

    @Override
    public JSONObject put(String name, Object value) throws JSONException {
        // The parent put runs first, so a put it rejects with JSONException leaves the ordered map
        // unchanged.
        super.put(name, value);
        ordered.put(name, value);
        return this;
    }

    @Override
    public JSONObject put(String name, int value) throws JSONException {
        super.put(name, value);
        ordered.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : ordered.entrySet()) {
            // Before the first entry the buffer holds only "{", so commas go only between entries.
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(entry.getKey())).append(':');
            Object value = entry.getValue();
            // Strings are quoted and escaped with JSONObject.quote, and other values use their own
            // toString; e.g. put("a", 1) then put("b", "x") gives {"a":1,"b":"x"}.
            if (value instanceof String) {
                sb.append(quote((String) value));
            } else {
                sb.append(value);
            }
        }
        return sb.append('}').toString();
    }
}
