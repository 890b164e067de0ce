/*
 * Concrete AppDatabase subclass that Room instantiates. It supplies the open helper that creates,
 * opens and checks the AppInfo table, the invalidation tracker watching that table, a full-table
 * wipe and a lazily built DAO. createOpenHelper wraps a RoomOpenHelper delegate for version 15 in
 * a helper made by the configured factory. RoomOpenHelper calls createAllTables for a new file,
 * dropAllTables then createAllTables on destructive fallback, validateMigration after migrations,
 * and onOpen on every open. The identity hash written in createAllTables must match one of the
 * hashes passed to RoomOpenHelper, or opening is rejected.
 */
package com.alviren.data.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.alviren.data.database.dao.AppInfoDao;
import com.alviren.data.database.dao.AppInfoDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
    // Volatile so that the double-checked locking in getAppInfoDao publishes a fully built DAO to
    // other threads.
    private volatile AppInfoDao _appInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(15) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The NOT NULL flags here must agree with the notNull flags in validateMigration,
                // otherwise a migrated file with this layout would fail validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `AppInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `packageName` TEXT, `appName` TEXT, `iconUrl` TEXT, `downPath` TEXT, `installApkPath` TEXT, `obbPath` TEXT, `state` INTEGER NOT NULL, `updateState` INTEGER NOT NULL, `type` INTEGER NOT NULL, `installType` INTEGER NOT NULL, `versionName` TEXT, `versionCode` INTEGER NOT NULL, `installVersionName` TEXT, `installVersionCode` INTEGER NOT NULL, `ConfigType` INTEGER NOT NULL, `installPath` TEXT, `appCachePath` TEXT, `version` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema identity hash, and INSERT OR REPLACE keeps exactly one
                // such row; RoomOpenHelper compares it with the expected hash on each open.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"9a4bc40d288acee9cd157dc3d4cd1f47\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only AppInfo is dropped; room_master_table stays and is rewritten by
                // createAllTables.
                _db.execSQL("DROP TABLE IF EXISTS `AppInfo`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks holds callbacks registered on the builder and is null when none were
                // added, as in AppDatabase.getInstance.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open connection in RoomDatabase before the tracker is prepared, so
                // later queries and the tracker use this connection.
                mDatabase = _db;
                // Prepares the invalidation tracker on this connection so that writes to AppInfo
                // can notify observers.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Expected schema, where each Column takes name, type, notNull and primary key
                // position; id is the only key column, at position 1. TableInfo.read reads the
                // real table and equals compares the two. For example, if a migration left out
                // appCachePath, the read table lacks that column and the open fails with both
                // descriptions in the message.
                final HashMap<String, TableInfo.Column> _columnsAppInfo = new HashMap<String, TableInfo.Column>(20);
                _columnsAppInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsAppInfo.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                _columnsAppInfo.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
                _columnsAppInfo.put("appName", new TableInfo.Column("appName", "TEXT", false, 0));
                _columnsAppInfo.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0));
                _columnsAppInfo.put("downPath", new TableInfo.Column("downPath", "TEXT", false, 0));
                _columnsAppInfo.put("installApkPath", new TableInfo.Column("installApkPath", "TEXT", false, 0));
                _columnsAppInfo.put("obbPath", new TableInfo.Column("obbPath", "TEXT", false, 0));
                _columnsAppInfo.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
                _columnsAppInfo.put("updateState", new TableInfo.Column("updateState", "INTEGER", true, 0));
                _columnsAppInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsAppInfo.put("installType", new TableInfo.Column("installType", "INTEGER", true, 0));
                _columnsAppInfo.put("versionName", new TableInfo.Column("versionName", "TEXT", false, 0));
                _columnsAppInfo.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", true, 0));
                _columnsAppInfo.put("installVersionName", new TableInfo.Column("installVersionName", "TEXT", false, 0));
                _columnsAppInfo.put("installVersionCode", new TableInfo.Column("installVersionCode", "INTEGER", true, 0));
                _columnsAppInfo.put("ConfigType", new TableInfo.Column("ConfigType", "INTEGER", true, 0));
                _columnsAppInfo.put("installPath", new TableInfo.Column("installPath", "TEXT", false, 0));
                _columnsAppInfo.put("appCachePath", new TableInfo.Column("appCachePath", "TEXT", false, 0));
                _columnsAppInfo.put("version", new TableInfo.Column("version", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAppInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAppInfo = new TableInfo("AppInfo", _columnsAppInfo, _foreignKeysAppInfo, _indicesAppInfo);
                final TableInfo _existingAppInfo = TableInfo.read(_db, "AppInfo");
                if (!_infoAppInfo.equals(_existingAppInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle AppInfo(com.alviren.data.bean.AppInfo).\n"
                            + " Expected:\n" + _infoAppInfo + "\n"
                            + " Found:\n" + _existingAppInfo);
                }
            }
        }, "9a4bc40d288acee9cd157dc3d4cd1f47", "bd57eeebad15c37df9fb664991e8ed96");
        // The helper configuration carries the context, the file name from the builder ("lol_db")
        // and the RoomOpenHelper callback.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only AppInfo is tracked, so observers hear only about writes to that table.
        return new InvalidationTracker(this, "AppInfo");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // endTransaction in finally commits if setTransactionSuccessful was reached and rolls
            // back if the delete threw.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `AppInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full WAL checkpoint copies pages back into the main file, and VACUUM then
            // shrinks it. VACUUM runs only when no outer transaction is open, since it cannot run
            // inside one. The cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AppInfoDao getAppInfoDao() {
        // The unlocked read is the fast path; the second check inside synchronized ensures that
        // racing threads create only one AppInfoDaoImpl.
        if (_appInfoDao != null) {
            return _appInfoDao;
        } else {
            synchronized (this) {
                if (_appInfoDao == null) {
                    _appInfoDao = new AppInfoDaoImpl(this);
                }
                return _appInfoDao;
            }
        }
    }
}
