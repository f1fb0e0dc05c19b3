/*
 * Stand-in for the H5+ runtime's (not served) helper that turns a value into the page's JS text.
 */
package io.dcloud.common.util;

import org.json.JSONObject;

public class JSUtil {

    public static String wrapJsVar(JSONObject value) {
        return value.toString();
    }
}
