/*
 * Thin wrappers over fastjson that turn objects into JSON text and back, treating null or empty
 * text as no data.
 */
package com.mivelor.gps.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class ParseUtil {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T parseObject(String text, Class<T> caster) {
        // Null or empty text yields null instead of a parse error.
        return !TextUtils.isEmpty(text) ? JSON.parseObject(text, caster) : null;
    }

    public static <T> List<T> parseArray(String text, Class<T> caster) {
        List<T> list;
        // Empty input gives a new empty list, so callers need no null check for that case.
        if (!TextUtils.isEmpty(text)) {
            list = JSON.parseArray(text, caster);
        } else {
            list = new ArrayList<T>();
        }
        return list;
    }

    public static <T> List<T> parseArray2(String text, Class<T> caster) {
        List<T> list;
        if (text != null && !text.isEmpty()) {
            list = JSON.parseArray(text, caster);
        } else {
            list = new ArrayList<T>();
        }
        return list;
    }
}
