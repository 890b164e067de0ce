/*
 * Maps AppInfo objects to and from rows of the AppInfo table on one RoomDatabase. The constructor
 * builds three statement adapters on that database: an insert-or-replace, a delete keyed on id,
 * and a full-row update keyed on id. It also builds a shared statement that empties the table.
 * Each write method runs one of these between beginTransaction and endTransaction, so its changes
 * commit only if setTransactionSuccessful is reached without an exception. Each read method
 * acquires a pooled query, binds any argument, looks up the column indexes, copies the 20 columns
 * of each row into a new AppInfo, and then closes the cursor and releases the query in a finally
 * block. List queries return an empty list when nothing matches, and the two single-row lookups
 * return null.
 */
package com.alviren.data.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.alviren.data.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDaoImpl implements AppInfoDao {
  /**
   * Every adapter, shared statement and query in this class runs on this database, and each write
   * method opens and closes its transactions on it. Keeping one instance means the adapters'
   * compiled statements and the transactions belong to the same connection scope.
   */
  private final RoomDatabase __db;

  /**
   * Used by insert, insertApps and insertAll. It compiles the INSERT OR REPLACE once and reuses it
   * for each entity the caller passes in.
   */
  private final EntityInsertionAdapter<AppInfo> __insertionAdapterOfAppInfo;

  /**
   * Used by delete and deleteApp. Only the id of the passed object reaches the statement, so two
   * objects with the same id delete the same row whatever their other fields hold.
   */
  private final EntityDeletionOrUpdateAdapter<AppInfo> __deletionAdapterOfAppInfo;

  /**
   * Used by update. It rewrites all 20 columns of the row whose id equals the object's id.
   */
  private final EntityDeletionOrUpdateAdapter<AppInfo> __updateAdapterOfAppInfo;

  /**
   * Holds a reusable DELETE without a WHERE clause. It must be acquired before each use and
   * released afterwards, which deleteAll does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public AppInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppInfo = new EntityInsertionAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an object still holding the default id is
        // never written under the literal key 0, and the key is left to the table definition. Any
        // other id is written as given. OR REPLACE means that a clash on a unique constraint
        // removes the old row instead of failing. For example, inserting id 7 when row 7 exists
        // replaces that row.
        return "INSERT OR REPLACE INTO `AppInfo`(`id`,`url`,`packageName`,`appName`,`iconUrl`,`downPath`,`installApkPath`,`obbPath`,`state`,`updateState`,`type`,`installType`,`versionName`,`versionCode`,`installVersionName`,`installVersionCode`,`ConfigType`,`installPath`,`appCachePath`,`version`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppInfo value) {
        // The id is bound unchanged here, and the nullif in the SQL does the 0-to-NULL step.
        // Binding positions 1 to 20 must follow the order of the column list in createQuery, so
        // any new column has to be added to both places in the same position.
        stmt.bindLong(1, value.id);
        // Each nullable string column gets an explicit bindNull branch, because bindString on
        // Android does not accept a null value. A null url is therefore stored as SQL NULL, not as
        // an empty string.
        if (value.url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.url);
        }
        if (value.packageName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packageName);
        }
        if (value.appName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.appName);
        }
        if (value.iconUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.iconUrl);
        }
        if (value.downPath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.downPath);
        }
        if (value.installApkPath == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.installApkPath);
        }
        if (value.obbPath == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.obbPath);
        }
        // The four numeric fields here are bound directly with bindLong without a null branch, and
        // their values are widened to 64 bits on the way in.
        stmt.bindLong(9, value.state);
        stmt.bindLong(10, value.updateState);
        stmt.bindLong(11, value.type);
        stmt.bindLong(12, value.installType);
        if (value.versionName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.versionName);
        }
        stmt.bindLong(14, value.versionCode);
        if (value.installVersionName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.installVersionName);
        }
        stmt.bindLong(16, value.installVersionCode);
        stmt.bindLong(17, value.ConfigType);
        if (value.installPath == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.installPath);
        }
        if (value.appCachePath == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.appCachePath);
        }
        // Position 20 is the last of the 20 placeholders in VALUES. A mismatch between the number
        // of bound positions and placeholders would leave a column unset or fail the bind.
        stmt.bindLong(20, value.version);
      }
    };
    this.__deletionAdapterOfAppInfo = new EntityDeletionOrUpdateAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the key is matched. If no row has this id, the statement removes nothing and raises
        // no error, and handle reports 0 affected rows.
        return "DELETE FROM `AppInfo` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppInfo value) {
        // Binds the only placeholder, using the same id field the insert and update adapters
        // write.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAppInfo = new EntityDeletionOrUpdateAdapter<AppInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement, undo what it changed and
        // throw. SET id = ? writes the key back as well, but because the same id is bound for the
        // WHERE clause, the row keeps its key.
        return "UPDATE OR ABORT `AppInfo` SET `id` = ?,`url` = ?,`packageName` = ?,`appName` = ?,`iconUrl` = ?,`downPath` = ?,`installApkPath` = ?,`obbPath` = ?,`state` = ?,`updateState` = ?,`type` = ?,`installType` = ?,`versionName` = ?,`versionCode` = ?,`installVersionName` = ?,`installVersionCode` = ?,`ConfigType` = ?,`installPath` = ?,`appCachePath` = ?,`version` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppInfo value) {
        // Positions 1 to 20 repeat the insertion adapter's binding exactly, null branches
        // included. Unlike the insert, this path has no nullif step, so an id of 0 is used as the
        // literal value 0 in both SET and WHERE.
        stmt.bindLong(1, value.id);
        if (value.url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.url);
        }
        if (value.packageName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packageName);
        }
        if (value.appName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.appName);
        }
        if (value.iconUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.iconUrl);
        }
        if (value.downPath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.downPath);
        }
        if (value.installApkPath == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.installApkPath);
        }
        if (value.obbPath == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.obbPath);
        }
        stmt.bindLong(9, value.state);
        stmt.bindLong(10, value.updateState);
        stmt.bindLong(11, value.type);
        stmt.bindLong(12, value.installType);
        if (value.versionName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.versionName);
        }
        stmt.bindLong(14, value.versionCode);
        if (value.installVersionName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.installVersionName);
        }
        stmt.bindLong(16, value.installVersionCode);
        stmt.bindLong(17, value.ConfigType);
        if (value.installPath == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.installPath);
        }
        if (value.appCachePath == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.appCachePath);
        }
        stmt.bindLong(20, value.version);
        // The 21st placeholder is the WHERE id, and it gets the same value as position 1. For
        // example, an object with id 12 runs SET id = 12, ..., version = v WHERE id = 12.
        stmt.bindLong(21, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, every row of AppInfo is removed in one statement.
        final String _query = "DELETE FROM AppInfo";
        return _query;
      }
    };
  }

  @Override
  public void deleteAll() {
    // acquire hands out the compiled shared statement. The release in finally returns it for reuse
    // even when the delete throws, so a failed call does not hold it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    // The delete runs inside a transaction. If executeUpdateDelete throws,
    // setTransactionSuccessful is skipped, and endTransaction rolls the deletion back instead of
    // committing.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs before the statement is released, so the statement stays held until
      // its transaction has been committed or rolled back.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<AppInfo> getFinished() {
    // Selects rows whose state equals 4 exactly. Rows with a NULL state fail the comparison and
    // are left out.
    final String _sql = "select * from AppInfo where state == 4";
    // The second argument is the number of bind parameters, which is zero here. The query object
    // comes from a pool and must be released once the cursor is done with it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is resolved once, before the loop, and reused for every row.
      // getColumnIndexOrThrow throws IllegalArgumentException if the result set lacks a column, so
      // a table without one of these 20 columns fails here, before any rows are read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfDownPath = _cursor.getColumnIndexOrThrow("downPath");
      final int _cursorIndexOfInstallApkPath = _cursor.getColumnIndexOrThrow("installApkPath");
      final int _cursorIndexOfObbPath = _cursor.getColumnIndexOrThrow("obbPath");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUpdateState = _cursor.getColumnIndexOrThrow("updateState");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInstallType = _cursor.getColumnIndexOrThrow("installType");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("versionName");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
      final int _cursorIndexOfInstallVersionName = _cursor.getColumnIndexOrThrow("installVersionName");
      final int _cursorIndexOfInstallVersionCode = _cursor.getColumnIndexOrThrow("installVersionCode");
      final int _cursorIndexOfConfigType = _cursor.getColumnIndexOrThrow("ConfigType");
      final int _cursorIndexOfInstallPath = _cursor.getColumnIndexOrThrow("installPath");
      final int _cursorIndexOfAppCachePath = _cursor.getColumnIndexOrThrow("appCachePath");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      // The list is presized to the cursor's row count. A query that matches nothing returns an
      // empty list, not null.
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once and returns
      // false after the last one.
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        final int _tmpId;
        // The first eight columns go through local temporaries before assignment, and the rest are
        // assigned directly. Both routes store the same cursor value in the field.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpDownPath;
        _tmpDownPath = _cursor.getString(_cursorIndexOfDownPath);
        final String _tmpInstallApkPath;
        _tmpInstallApkPath = _cursor.getString(_cursorIndexOfInstallApkPath);
        final String _tmpObbPath;
        _tmpObbPath = _cursor.getString(_cursorIndexOfObbPath);
        // A new AppInfo is built for each row, so the returned objects are independent of the
        // cursor, which is closed before the list is used.
        _item = new AppInfo();
        _item.id = _tmpId;
        _item.url = _tmpUrl;
        _item.packageName = _tmpPackageName;
        _item.appName = _tmpAppName;
        _item.iconUrl = _tmpIconUrl;
        _item.downPath = _tmpDownPath;
        _item.installApkPath = _tmpInstallApkPath;
        _item.obbPath = _tmpObbPath;
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.updateState = _cursor.getInt(_cursorIndexOfUpdateState);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.installType = _cursor.getInt(_cursorIndexOfInstallType);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.installVersionName = _cursor.getString(_cursorIndexOfInstallVersionName);
        _item.installVersionCode = _cursor.getInt(_cursorIndexOfInstallVersionCode);
        _item.ConfigType = _cursor.getInt(_cursorIndexOfConfigType);
        _item.installPath = _cursor.getString(_cursorIndexOfInstallPath);
        _item.appCachePath = _cursor.getString(_cursorIndexOfAppCachePath);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released. After release, the query object may be
      // handed to another caller, so it must not be touched again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteApp(AppInfo app) {
    // The count starts at 0 and gets whatever handle reports as changed rows. Because the delete
    // matches on id, the result is 1 when a row with that id existed and 0 when none did.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__deletionAdapterOfAppInfo.handle(app);
      __db.setTransactionSuccessful();
      // Returning inside the try still runs the finally, and setTransactionSuccessful has already
      // been called, so endTransaction commits before the caller receives the count.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppInfo> getAppsByState(int state) {
    // The single placeholder receives the state argument. In SQLite, == behaves like =, so this is
    // an exact match.
    final String _sql = "select * from AppInfo where state == ?";
    // One bind argument is declared, matching the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to a long for binding, so a negative or large state compares
    // against the stored value unchanged.
    _statement.bindLong(_argIndex, state);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfDownPath = _cursor.getColumnIndexOrThrow("downPath");
      final int _cursorIndexOfInstallApkPath = _cursor.getColumnIndexOrThrow("installApkPath");
      final int _cursorIndexOfObbPath = _cursor.getColumnIndexOrThrow("obbPath");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUpdateState = _cursor.getColumnIndexOrThrow("updateState");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInstallType = _cursor.getColumnIndexOrThrow("installType");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("versionName");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
      final int _cursorIndexOfInstallVersionName = _cursor.getColumnIndexOrThrow("installVersionName");
      final int _cursorIndexOfInstallVersionCode = _cursor.getColumnIndexOrThrow("installVersionCode");
      final int _cursorIndexOfConfigType = _cursor.getColumnIndexOrThrow("ConfigType");
      final int _cursorIndexOfInstallPath = _cursor.getColumnIndexOrThrow("installPath");
      final int _cursorIndexOfAppCachePath = _cursor.getColumnIndexOrThrow("appCachePath");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpDownPath;
        _tmpDownPath = _cursor.getString(_cursorIndexOfDownPath);
        final String _tmpInstallApkPath;
        _tmpInstallApkPath = _cursor.getString(_cursorIndexOfInstallApkPath);
        final String _tmpObbPath;
        _tmpObbPath = _cursor.getString(_cursorIndexOfObbPath);
        _item = new AppInfo();
        _item.id = _tmpId;
        _item.url = _tmpUrl;
        _item.packageName = _tmpPackageName;
        _item.appName = _tmpAppName;
        _item.iconUrl = _tmpIconUrl;
        _item.downPath = _tmpDownPath;
        _item.installApkPath = _tmpInstallApkPath;
        _item.obbPath = _tmpObbPath;
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.updateState = _cursor.getInt(_cursorIndexOfUpdateState);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.installType = _cursor.getInt(_cursorIndexOfInstallType);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.installVersionName = _cursor.getString(_cursorIndexOfInstallVersionName);
        _item.installVersionCode = _cursor.getInt(_cursorIndexOfInstallVersionCode);
        _item.ConfigType = _cursor.getInt(_cursorIndexOfConfigType);
        _item.installPath = _cursor.getString(_cursorIndexOfInstallPath);
        _item.appCachePath = _cursor.getString(_cursorIndexOfAppCachePath);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppInfo> getAppsByConfigType(int configType) {
    // Filters on the ConfigType column with the caller's value. Rows whose ConfigType is NULL
    // never match.
    final String _sql = "select * from AppInfo where ConfigType == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument goes into position 1, which is the only placeholder in the query.
    _statement.bindLong(_argIndex, configType);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfDownPath = _cursor.getColumnIndexOrThrow("downPath");
      final int _cursorIndexOfInstallApkPath = _cursor.getColumnIndexOrThrow("installApkPath");
      final int _cursorIndexOfObbPath = _cursor.getColumnIndexOrThrow("obbPath");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUpdateState = _cursor.getColumnIndexOrThrow("updateState");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInstallType = _cursor.getColumnIndexOrThrow("installType");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("versionName");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
      final int _cursorIndexOfInstallVersionName = _cursor.getColumnIndexOrThrow("installVersionName");
      final int _cursorIndexOfInstallVersionCode = _cursor.getColumnIndexOrThrow("installVersionCode");
      final int _cursorIndexOfConfigType = _cursor.getColumnIndexOrThrow("ConfigType");
      final int _cursorIndexOfInstallPath = _cursor.getColumnIndexOrThrow("installPath");
      final int _cursorIndexOfAppCachePath = _cursor.getColumnIndexOrThrow("appCachePath");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpDownPath;
        _tmpDownPath = _cursor.getString(_cursorIndexOfDownPath);
        final String _tmpInstallApkPath;
        _tmpInstallApkPath = _cursor.getString(_cursorIndexOfInstallApkPath);
        final String _tmpObbPath;
        _tmpObbPath = _cursor.getString(_cursorIndexOfObbPath);
        _item = new AppInfo();
        _item.id = _tmpId;
        _item.url = _tmpUrl;
        _item.packageName = _tmpPackageName;
        _item.appName = _tmpAppName;
        _item.iconUrl = _tmpIconUrl;
        _item.downPath = _tmpDownPath;
        _item.installApkPath = _tmpInstallApkPath;
        _item.obbPath = _tmpObbPath;
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.updateState = _cursor.getInt(_cursorIndexOfUpdateState);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.installType = _cursor.getInt(_cursorIndexOfInstallType);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.installVersionName = _cursor.getString(_cursorIndexOfInstallVersionName);
        _item.installVersionCode = _cursor.getInt(_cursorIndexOfInstallVersionCode);
        _item.ConfigType = _cursor.getInt(_cursorIndexOfConfigType);
        _item.installPath = _cursor.getString(_cursorIndexOfInstallPath);
        _item.appCachePath = _cursor.getString(_cursorIndexOfAppCachePath);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppInfo> getDownloadableApps() {
    // A row must pass both tests. For example, state 2 with type 1 is returned, state 4 with type
    // 1 is dropped, and state 2 with type 0 is dropped. A NULL in either column makes the
    // condition unknown, so that row is also dropped.
    final String _sql = "select * from AppInfo where state!=4 and type!=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfDownPath = _cursor.getColumnIndexOrThrow("downPath");
      final int _cursorIndexOfInstallApkPath = _cursor.getColumnIndexOrThrow("installApkPath");
      final int _cursorIndexOfObbPath = _cursor.getColumnIndexOrThrow("obbPath");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUpdateState = _cursor.getColumnIndexOrThrow("updateState");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInstallType = _cursor.getColumnIndexOrThrow("installType");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("versionName");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
      final int _cursorIndexOfInstallVersionName = _cursor.getColumnIndexOrThrow("installVersionName");
      final int _cursorIndexOfInstallVersionCode = _cursor.getColumnIndexOrThrow("installVersionCode");
      final int _cursorIndexOfConfigType = _cursor.getColumnIndexOrThrow("ConfigType");
      final int _cursorIndexOfInstallPath = _cursor.getColumnIndexOrThrow("installPath");
      final int _cursorIndexOfAppCachePath = _cursor.getColumnIndexOrThrow("appCachePath");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpDownPath;
        _tmpDownPath = _cursor.getString(_cursorIndexOfDownPath);
        final String _tmpInstallApkPath;
        _tmpInstallApkPath = _cursor.getString(_cursorIndexOfInstallApkPath);
        final String _tmpObbPath;
        _tmpObbPath = _cursor.getString(_cursorIndexOfObbPath);
        _item = new AppInfo();
        _item.id = _tmpId;
        _item.url = _tmpUrl;
        _item.packageName = _tmpPackageName;
        _item.appName = _tmpAppName;
        _item.iconUrl = _tmpIconUrl;
        _item.downPath = _tmpDownPath;
        _item.installApkPath = _tmpInstallApkPath;
        _item.obbPath = _tmpObbPath;
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.updateState = _cursor.getInt(_cursorIndexOfUpdateState);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.installType = _cursor.getInt(_cursorIndexOfInstallType);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.installVersionName = _cursor.getString(_cursorIndexOfInstallVersionName);
        _item.installVersionCode = _cursor.getInt(_cursorIndexOfInstallVersionCode);
        _item.ConfigType = _cursor.getInt(_cursorIndexOfConfigType);
        _item.installPath = _cursor.getString(_cursorIndexOfInstallPath);
        _item.appCachePath = _cursor.getString(_cursorIndexOfAppCachePath);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppInfo> getAll() {
    // There is no WHERE and no ORDER BY, so every row is returned in whatever order SQLite
    // produces.
    final String _sql = "select * from AppInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfDownPath = _cursor.getColumnIndexOrThrow("downPath");
      final int _cursorIndexOfInstallApkPath = _cursor.getColumnIndexOrThrow("installApkPath");
      final int _cursorIndexOfObbPath = _cursor.getColumnIndexOrThrow("obbPath");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUpdateState = _cursor.getColumnIndexOrThrow("updateState");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInstallType = _cursor.getColumnIndexOrThrow("installType");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("versionName");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
      final int _cursorIndexOfInstallVersionName = _cursor.getColumnIndexOrThrow("installVersionName");
      final int _cursorIndexOfInstallVersionCode = _cursor.getColumnIndexOrThrow("installVersionCode");
      final int _cursorIndexOfConfigType = _cursor.getColumnIndexOrThrow("ConfigType");
      final int _cursorIndexOfInstallPath = _cursor.getColumnIndexOrThrow("installPath");
      final int _cursorIndexOfAppCachePath = _cursor.getColumnIndexOrThrow("appCachePath");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpDownPath;
        _tmpDownPath = _cursor.getString(_cursorIndexOfDownPath);
        final String _tmpInstallApkPath;
        _tmpInstallApkPath = _cursor.getString(_cursorIndexOfInstallApkPath);
        final String _tmpObbPath;
        _tmpObbPath = _cursor.getString(_cursorIndexOfObbPath);
        _item = new AppInfo();
        _item.id = _tmpId;
        _item.url = _tmpUrl;
        _item.packageName = _tmpPackageName;
        _item.appName = _tmpAppName;
        _item.iconUrl = _tmpIconUrl;
        _item.downPath = _tmpDownPath;
        _item.installApkPath = _tmpInstallApkPath;
        _item.obbPath = _tmpObbPath;
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.updateState = _cursor.getInt(_cursorIndexOfUpdateState);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.installType = _cursor.getInt(_cursorIndexOfInstallType);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.installVersionName = _cursor.getString(_cursorIndexOfInstallVersionName);
        _item.installVersionCode = _cursor.getInt(_cursorIndexOfInstallVersionCode);
        _item.ConfigType = _cursor.getInt(_cursorIndexOfConfigType);
        _item.installPath = _cursor.getString(_cursorIndexOfInstallPath);
        _item.appCachePath = _cursor.getString(_cursorIndexOfAppCachePath);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppInfo> getAppsByPackageName(String packageName) {
    // The SQL writes PackageName, while the mapping reads packageName. SQLite matches column names
    // without regard to case, so both refer to the same column.
    final String _sql = "select * from AppInfo where PackageName == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL. Because NULL == NULL is not true in SQL, that call
    // returns an empty list, even for rows whose packageName is NULL.
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfDownPath = _cursor.getColumnIndexOrThrow("downPath");
      final int _cursorIndexOfInstallApkPath = _cursor.getColumnIndexOrThrow("installApkPath");
      final int _cursorIndexOfObbPath = _cursor.getColumnIndexOrThrow("obbPath");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUpdateState = _cursor.getColumnIndexOrThrow("updateState");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInstallType = _cursor.getColumnIndexOrThrow("installType");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("versionName");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
      final int _cursorIndexOfInstallVersionName = _cursor.getColumnIndexOrThrow("installVersionName");
      final int _cursorIndexOfInstallVersionCode = _cursor.getColumnIndexOrThrow("installVersionCode");
      final int _cursorIndexOfConfigType = _cursor.getColumnIndexOrThrow("ConfigType");
      final int _cursorIndexOfInstallPath = _cursor.getColumnIndexOrThrow("installPath");
      final int _cursorIndexOfAppCachePath = _cursor.getColumnIndexOrThrow("appCachePath");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpDownPath;
        _tmpDownPath = _cursor.getString(_cursorIndexOfDownPath);
        final String _tmpInstallApkPath;
        _tmpInstallApkPath = _cursor.getString(_cursorIndexOfInstallApkPath);
        final String _tmpObbPath;
        _tmpObbPath = _cursor.getString(_cursorIndexOfObbPath);
        _item = new AppInfo();
        _item.id = _tmpId;
        _item.url = _tmpUrl;
        _item.packageName = _tmpPackageName;
        _item.appName = _tmpAppName;
        _item.iconUrl = _tmpIconUrl;
        _item.downPath = _tmpDownPath;
        _item.installApkPath = _tmpInstallApkPath;
        _item.obbPath = _tmpObbPath;
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.updateState = _cursor.getInt(_cursorIndexOfUpdateState);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.installType = _cursor.getInt(_cursorIndexOfInstallType);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.installVersionName = _cursor.getString(_cursorIndexOfInstallVersionName);
        _item.installVersionCode = _cursor.getInt(_cursorIndexOfInstallVersionCode);
        _item.ConfigType = _cursor.getInt(_cursorIndexOfConfigType);
        _item.installPath = _cursor.getString(_cursorIndexOfInstallPath);
        _item.appCachePath = _cursor.getString(_cursorIndexOfAppCachePath);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AppInfo> getUpgradeableApps() {
    // Keeps rows with state 4 whose installVersionCode is below versionCode. For example,
    // installVersionCode 3 with versionCode 5 is returned, while equal codes such as 5 and 5 are
    // not. A NULL in either code column excludes the row.
    final String _sql = "select * from AppInfo where state == 4 and  installVersionCode<versionCode";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfDownPath = _cursor.getColumnIndexOrThrow("downPath");
      final int _cursorIndexOfInstallApkPath = _cursor.getColumnIndexOrThrow("installApkPath");
      final int _cursorIndexOfObbPath = _cursor.getColumnIndexOrThrow("obbPath");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUpdateState = _cursor.getColumnIndexOrThrow("updateState");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInstallType = _cursor.getColumnIndexOrThrow("installType");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("versionName");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
      final int _cursorIndexOfInstallVersionName = _cursor.getColumnIndexOrThrow("installVersionName");
      final int _cursorIndexOfInstallVersionCode = _cursor.getColumnIndexOrThrow("installVersionCode");
      final int _cursorIndexOfConfigType = _cursor.getColumnIndexOrThrow("ConfigType");
      final int _cursorIndexOfInstallPath = _cursor.getColumnIndexOrThrow("installPath");
      final int _cursorIndexOfAppCachePath = _cursor.getColumnIndexOrThrow("appCachePath");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final List<AppInfo> _result = new ArrayList<AppInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppInfo _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpUrl;
        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpDownPath;
        _tmpDownPath = _cursor.getString(_cursorIndexOfDownPath);
        final String _tmpInstallApkPath;
        _tmpInstallApkPath = _cursor.getString(_cursorIndexOfInstallApkPath);
        final String _tmpObbPath;
        _tmpObbPath = _cursor.getString(_cursorIndexOfObbPath);
        _item = new AppInfo();
        _item.id = _tmpId;
        _item.url = _tmpUrl;
        _item.packageName = _tmpPackageName;
        _item.appName = _tmpAppName;
        _item.iconUrl = _tmpIconUrl;
        _item.downPath = _tmpDownPath;
        _item.installApkPath = _tmpInstallApkPath;
        _item.obbPath = _tmpObbPath;
        _item.state = _cursor.getInt(_cursorIndexOfState);
        _item.updateState = _cursor.getInt(_cursorIndexOfUpdateState);
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.installType = _cursor.getInt(_cursorIndexOfInstallType);
        _item.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _item.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _item.installVersionName = _cursor.getString(_cursorIndexOfInstallVersionName);
        _item.installVersionCode = _cursor.getInt(_cursorIndexOfInstallVersionCode);
        _item.ConfigType = _cursor.getInt(_cursorIndexOfConfigType);
        _item.installPath = _cursor.getString(_cursorIndexOfInstallPath);
        _item.appCachePath = _cursor.getString(_cursorIndexOfAppCachePath);
        _item.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<AppInfo> list) {
    // The whole list goes through one transaction, so either every element is written or, if one
    // insert throws, none are. An empty list commits a transaction that changes nothing.
    __db.beginTransaction();
    try {
      // The adapter reuses its single compiled INSERT OR REPLACE for each element. If two elements
      // carry the same nonzero id, the later one replaces the earlier one within this same call.
      __insertionAdapterOfAppInfo.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public AppInfo getByFileName(String fileName) {
    // The resource pack's file name is stored in obbPath. Null when no row has it.
    final String _sql = "select * from AppInfo where obbPath == ? limit 1";
    // One bind argument is declared for the obbPath placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null file name is bound as SQL NULL, which no row can equal under ==, so that call always
    // ends with a null result.
    if (fileName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, fileName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // An empty result returns null straight away. The finally block still closes the cursor and
      // releases the query on this early return.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final AppInfo _result = new AppInfo();
      // Each column index is looked up at the point of use, not cached first. Since only one row
      // is read, this costs the same number of lookups as resolving them up front.
      _result.id = _cursor.getInt(_cursor.getColumnIndexOrThrow("id"));
      _result.url = _cursor.getString(_cursor.getColumnIndexOrThrow("url"));
      _result.packageName = _cursor.getString(_cursor.getColumnIndexOrThrow("packageName"));
      _result.appName = _cursor.getString(_cursor.getColumnIndexOrThrow("appName"));
      _result.iconUrl = _cursor.getString(_cursor.getColumnIndexOrThrow("iconUrl"));
      _result.downPath = _cursor.getString(_cursor.getColumnIndexOrThrow("downPath"));
      _result.installApkPath = _cursor.getString(_cursor.getColumnIndexOrThrow("installApkPath"));
      _result.obbPath = _cursor.getString(_cursor.getColumnIndexOrThrow("obbPath"));
      _result.state = _cursor.getInt(_cursor.getColumnIndexOrThrow("state"));
      _result.updateState = _cursor.getInt(_cursor.getColumnIndexOrThrow("updateState"));
      _result.type = _cursor.getInt(_cursor.getColumnIndexOrThrow("type"));
      _result.installType = _cursor.getInt(_cursor.getColumnIndexOrThrow("installType"));
      _result.versionName = _cursor.getString(_cursor.getColumnIndexOrThrow("versionName"));
      _result.versionCode = _cursor.getInt(_cursor.getColumnIndexOrThrow("versionCode"));
      _result.installVersionName = _cursor.getString(_cursor.getColumnIndexOrThrow("installVersionName"));
      _result.installVersionCode = _cursor.getInt(_cursor.getColumnIndexOrThrow("installVersionCode"));
      _result.ConfigType = _cursor.getInt(_cursor.getColumnIndexOrThrow("ConfigType"));
      _result.installPath = _cursor.getString(_cursor.getColumnIndexOrThrow("installPath"));
      _result.appCachePath = _cursor.getString(_cursor.getColumnIndexOrThrow("appCachePath"));
      _result.version = _cursor.getInt(_cursor.getColumnIndexOrThrow("version"));
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppInfo getAppByPackageName(String pck) {
    // LIMIT 1 keeps at most one row. Without an ORDER BY, which row is returned when several share
    // the package name is not defined.
    final String _sql = "select * from AppInfo where PackageName == ? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in getAppsByPackageName, a null argument matches no row, so the method returns null.
    if (pck == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pck);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow("iconUrl");
      final int _cursorIndexOfDownPath = _cursor.getColumnIndexOrThrow("downPath");
      final int _cursorIndexOfInstallApkPath = _cursor.getColumnIndexOrThrow("installApkPath");
      final int _cursorIndexOfObbPath = _cursor.getColumnIndexOrThrow("obbPath");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfUpdateState = _cursor.getColumnIndexOrThrow("updateState");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInstallType = _cursor.getColumnIndexOrThrow("installType");
      final int _cursorIndexOfVersionName = _cursor.getColumnIndexOrThrow("versionName");
      final int _cursorIndexOfVersionCode = _cursor.getColumnIndexOrThrow("versionCode");
      final int _cursorIndexOfInstallVersionName = _cursor.getColumnIndexOrThrow("installVersionName");
      final int _cursorIndexOfInstallVersionCode = _cursor.getColumnIndexOrThrow("installVersionCode");
      final int _cursorIndexOfConfigType = _cursor.getColumnIndexOrThrow("ConfigType");
      final int _cursorIndexOfInstallPath = _cursor.getColumnIndexOrThrow("installPath");
      final int _cursorIndexOfAppCachePath = _cursor.getColumnIndexOrThrow("appCachePath");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final AppInfo _result;
      // moveToFirst is false when nothing matched, and the else branch then yields null. The
      // column indexes are still resolved beforehand, so a missing column throws even when there
      // is no row.
      if(_cursor.moveToFirst()) {
        _result = new AppInfo();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.url = _cursor.getString(_cursorIndexOfUrl);
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.appName = _cursor.getString(_cursorIndexOfAppName);
        _result.iconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        _result.downPath = _cursor.getString(_cursorIndexOfDownPath);
        _result.installApkPath = _cursor.getString(_cursorIndexOfInstallApkPath);
        _result.obbPath = _cursor.getString(_cursorIndexOfObbPath);
        _result.state = _cursor.getInt(_cursorIndexOfState);
        _result.updateState = _cursor.getInt(_cursorIndexOfUpdateState);
        _result.type = _cursor.getInt(_cursorIndexOfType);
        _result.installType = _cursor.getInt(_cursorIndexOfInstallType);
        _result.versionName = _cursor.getString(_cursorIndexOfVersionName);
        _result.versionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        _result.installVersionName = _cursor.getString(_cursorIndexOfInstallVersionName);
        _result.installVersionCode = _cursor.getInt(_cursorIndexOfInstallVersionCode);
        _result.ConfigType = _cursor.getInt(_cursorIndexOfConfigType);
        _result.installPath = _cursor.getString(_cursorIndexOfInstallPath);
        _result.appCachePath = _cursor.getString(_cursorIndexOfAppCachePath);
        _result.version = _cursor.getInt(_cursorIndexOfVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertApps(AppInfo... appInfos) {
    // All the varargs entities are inserted in one transaction, so a failure on any of them rolls
    // back the whole batch. Calling with no arguments commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppInfo.insert(appInfos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(AppInfo app) {
    __db.beginTransaction();
    try {
      // Same delete as deleteApp, but the count of removed rows is discarded. A caller cannot tell
      // from this method whether a row with that id existed.
      __deletionAdapterOfAppInfo.handle(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(AppInfo appInfo) {
    __db.beginTransaction();
    try {
      // A single INSERT OR REPLACE in its own transaction. An id of 0 goes through nullif, while a
      // nonzero id overwrites any row that already holds it.
      __insertionAdapterOfAppInfo.insert(appInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AppInfo app) {
    __db.beginTransaction();
    try {
      // If no row has the object's id, nothing changes and no error is raised. If the new values
      // break a constraint, OR ABORT throws, setTransactionSuccessful is skipped, and
      // endTransaction rolls the transaction back before the exception reaches the caller.
      __updateAdapterOfAppInfo.handle(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
