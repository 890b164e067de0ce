/*
 * Room type converters that store AreaInfo and MenuInfo lists as JSON text with Gson and read them
 * back, building a new Gson on each call. A null list is written as the text null, and a null
 * column reads back as null.
 */
package com.alviren.data.database.converter;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.alviren.data.bean.AreaInfo;
import com.alviren.data.bean.MenuInfo;

import java.lang.reflect.Type;
import java.util.List;

public class AreaMenuConverter {
    @TypeConverter
    public String areaListToString(List<AreaInfo> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    @TypeConverter
    public String menuListToString(List<MenuInfo> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    @TypeConverter
    public List<AreaInfo> stringToAreaList(String data) {
        Gson gson = new Gson();

        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds AreaInfo objects rather than generic maps.
        Type listType = new TypeToken<List<AreaInfo>>() {
        }.getType();
        return gson.fromJson(data, listType);
    }

    @TypeConverter
    public List<MenuInfo> stringToMenuList(String data) {
        Gson gson = new Gson();

        Type listType = new TypeToken<List<MenuInfo>>() {
        }.getType();
        return gson.fromJson(data, listType);
    }
}
