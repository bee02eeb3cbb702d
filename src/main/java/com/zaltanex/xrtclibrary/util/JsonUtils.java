/*
 * Serializes any object to JSON with one shared default Gson, which leaves out null fields.
 */
package com.zaltanex.xrtclibrary.util;

import com.google.gson.Gson;

/**
 * JSON工具类
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
