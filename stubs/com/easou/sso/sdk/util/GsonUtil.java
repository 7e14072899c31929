// Stand-in for the sign-in SDK's JSON helper (com.easou.sso.sdk.util): hands on to Gson.
package com.easou.sso.sdk.util;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
