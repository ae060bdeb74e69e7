/*
 * Converts objects to and from JSON through one shared Gson instance.
 */
package com.brarilin.glt.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gson 的简单封装
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static JSONObject toJSONObject(Object object) throws JSONException {
        // Round-trips through a string, so the object must serialize to a JSON object; a list or a
        // plain value makes JSONObject throw JSONException.
        return new JSONObject(gson.toJson(object));
    }
}
