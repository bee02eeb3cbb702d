/*
 * Serializes objects to JSON through two shared Gson instances that differ only in how null fields
 * are written.
 */
package com.zaltanex.io.zegoavapplication.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    private static final Gson gson = new Gson();
    /**
     * serializeNulls writes null fields as explicit nulls instead of dropping them.
     */
    private static final Gson gsonWithNull = new GsonBuilder().serializeNulls().create();

    //对象转json，忽略null字段
    public static String parseObjectToString(Object object) {
        return gson.toJson(object);
    }

    //对象转json，保留null字段
    public static String parseObjectToStringWithNull(Object object) {
        return gsonWithNull.toJson(object);
    }
}
