package app.cache;

import android.text.TextUtils;

import b.h.b.b0.a_2;
import b.h.b.f_2;

import java.util.List;

public class JsonUtils {

    /**
     * Unlike the other parsers here, this one catches nothing, so parse errors reach the caller.
     */
    public static <T> List<T> fromJsonList(String gsonList, Class<T> clazz) {
        return new f_2().o(gsonList, new a_2<List<T>>() {
        }.getType());
    }

    /**
     * Returns null if serialization throws; the exception is only printed.
     */
    public static String toJson(Object object) {
        String json = null;
        try {
            json = new f_2().z(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * These parsers print any exception and return null instead of throwing.
     */
    public static <T> T fromJsonType(String gsonString, a_2<T> typeToken) {
        T t = null;
        try {
            t = new f_2().o(gsonString, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static Object fromJsonRaw(String gsonString, Class<?> beanClass) {
        Object t = null;
        try {
            t = new f_2().n(gsonString, beanClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * A null or empty string returns null without parsing.
     */
    public static <T> T fromJsonIfNotEmpty(String gsonString, Class<T> beanClass) {
        T t = null;
        try {
            if (!TextUtils.isEmpty(gsonString)) {
                t = new f_2().n(gsonString, beanClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
}
