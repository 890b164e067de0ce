/*
 * Room type converter that stores a List<String> column as a JSON array through Gson and parses it
 * back, so [a, b] becomes ["a","b"]; the TypeToken keeps the String element type when parsing.
 */
package com.alviren.data.database.converter;

import android.arch.persistence.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StringListConverter {
    @TypeConverter
    public String listToString(List<String> list) {
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    @TypeConverter
    public List<String> stringToList(String data) {
        Gson gson = new Gson();

        Type listType = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(data, listType);
    }
}
