/*
 * Null-tolerant helpers that turn a list into a new mapped list, or an array into a key-to-element
 * HashMap, through the library's own Function interface.
 */
package com.zaltanex.xrtclibrary.util;

import com.zaltanex.xrtclibrary.lambda.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 集合工具类
 */
public class CollectionUtils {

    /**
     * Maps every element in order. A null list gives an empty list.
     */
    public static <T, R> List<R> map(List<T> list, Function<T, R> function) {
        List<R> result = new ArrayList<>();
        if (list != null) {
            for (T t : list) {
                // Null elements are passed to the function as they are.
                result.add(function.apply(t));
            }
        }
        return result;
    }

    /**
     * Keys every element by the function's result; a repeated key keeps the last element. A null
     * array gives an empty map.
     */
    public static <K, T> Map<K, T> toMap(T[] array, Function<T, K> keyFunction) {
        Map<K, T> result = new HashMap<>();
        if (array != null) {
            for (T t : array) {
                // Example: keying "ab" and "ac" by their first letter leaves a map of a to "ac"; a
                // null key is allowed, since HashMap accepts one.
                result.put(keyFunction.apply(t), t);
            }
        }
        return result;
    }
}
