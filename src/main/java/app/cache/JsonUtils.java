/*
 * Gson wrappers that build a fresh Gson on each call. Every method except fromJsonList catches any
 * parse or serialization exception, prints it and returns null, so callers must treat null as
 * failure.
 */
package app.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtils {

    public static <T> List<T> fromJsonList(String gsonList, Class<T> clazz) {
        // TypeToken.getParameterized builds List<clazz> at runtime so that Gson creates elements
        // of clazz rather than maps; exceptions are not caught here.
        return new Gson().fromJson(gsonList, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static String toJson(Object object) {
        String json = null;
        try {
            json = new Gson().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static <T> T fromJsonType(String gsonString, TypeToken<T> typeToken) {
        T t = null;
        try {
            t = new Gson().fromJson(gsonString, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static Object fromJsonRaw(String gsonString, Class<?> beanClass) {
        Object t = null;
        try {
            t = new Gson().fromJson(gsonString, beanClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static <T> T fromJsonIfNotEmpty(String gsonString, Class<T> beanClass) {
        T t = null;
        try {
            // Null or empty input returns null without calling Gson.
            if (!TextUtils.isEmpty(gsonString)) {
                t = new Gson().fromJson(gsonString, beanClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
