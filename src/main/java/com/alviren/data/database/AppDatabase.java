/*
 * Defines the Room database that holds AppInfo rows at schema version 15 and stores list fields as
 * JSON text through the two converters. getInstance builds the database lazily on its first call,
 * under a lock, using the application context from AppContextHolder and the file name "lol_db".
 * Later calls return the same object, and its getAppInfoDao hands out the data access object.
 */
package com.alviren.data.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.arch.persistence.room.migration.Migration;

import app.core.AppContextHolder;
import com.alviren.data.bean.AppInfo;
import com.alviren.data.database.converter.AreaMenuConverter;
import com.alviren.data.database.converter.StringListConverter;
import com.alviren.data.database.dao.AppInfoDao;

@Database(entities = {AppInfo.class}, version = 15, exportSchema = false)
@TypeConverters({AreaMenuConverter.class, StringListConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    private static final Object lock = new Object();
    private static AppDatabase instance;

    public abstract AppInfoDao getAppInfoDao();

    public static AppDatabase getInstance() {
        synchronized (lock) {
            if (instance == null) {
                // When the stored schema version differs and no migration covers that step, Room
                // drops and recreates the tables, so existing rows are lost rather than the open
                // failing.
                instance = Room.databaseBuilder(AppContextHolder.INSTANCE.getContext(), AppDatabase.class, "lol_db")
                        .fallbackToDestructiveMigration()
                        .build();
            }
            return instance;
        }
    }

    public void buildDatabase() {
        Room.databaseBuilder(AppContextHolder.INSTANCE.getContext(), AppDatabase.class, "lol_db").build();
    }

    // Adds a version column to an existing AppInfo table when moving from schema 11 to 12.
    static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE AppInfo  ADD COLUMN version INTEGER");
        }
    };
}
