/*
 * Static helpers that read one field from a fastjson JSONObject and return a fixed default when
 * the key is absent: "" for strings, -1 for ints, 0 for doubles and longs. A null object throws on
 * containsKey.
 */
package com.telvibex.tmt.http.json;

import com.alibaba.fastjson.JSONObject;

public abstract class JsonFieldReader {
    public static String getString(String key, JSONObject jsonObject) {
        String res = "";

        if(jsonObject.containsKey(key)) {
            if(key == null) {
                res = "";
            } else {
                res = jsonObject.getString(key);
            }
        }
        return res;
    }

    public static int getInt(String key, JSONObject jsonObject) {
        // -1 lets callers tell a missing int from a stored zero, while the double and long readers
        // return 0 for both cases.
        int res = -1;
        if(jsonObject.containsKey(key)) {
            res = jsonObject.getIntValue(key);
        }
        return res;
    }

    public static double getDouble(String key, JSONObject jsonObject) {
        double res = 0;
        if(jsonObject.containsKey(key)) {
            res = jsonObject.getDoubleValue(key);
        }
        return res;
    }

    public static long getLong(String key, JSONObject jsonObject) {
        long res = 0;
        if(jsonObject.containsKey(key)) {
            res = jsonObject.getLongValue(key);
        }
        return res;
    }
}
