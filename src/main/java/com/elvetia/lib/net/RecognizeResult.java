/*
 * One recognition reply as raw text, parsed JSON and partial-or-full type.
 */
package com.elvetia.lib.net;

import org.json.JSONObject;

public class RecognizeResult {
    public ResultType type;
    public String text;
    public JSONObject json;
}
