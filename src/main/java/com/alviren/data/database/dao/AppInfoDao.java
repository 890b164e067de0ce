/*
 * Room DAO for AppInfo rows. It adds queries by state, type, config type, package name and obbPath
 * to BaseDao's insert, update and delete. Room supplies the implementation, and AppDatabase_Impl
 * hands out one shared instance.
 */
package com.alviren.data.database.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.database.BaseDao;

import java.util.List;

@Dao
public interface AppInfoDao extends BaseDao<AppInfo> {

    @Query("select * from AppInfo")
    List<AppInfo> getAll();


    @Query("select * from AppInfo where state == 4")
    List<AppInfo> getFinished();

    /**
     * Finished rows (state 4) whose installed versionCode is lower than the available one. For
     * example, installVersionCode 3 with versionCode 5 is returned, but 5 with 5 is not.
     */
    @Query("select * from AppInfo where state == 4 and  installVersionCode<versionCode")
    List<AppInfo> getUpgradeableApps();

    @Query("select * from AppInfo where ConfigType == :ConfigType")
    List<AppInfo> getAppsByConfigType(int ConfigType);


    /**
     * SQLite matches column names case-insensitively, so PackageName reaches the packageName
     * column; the text comparison itself is case-sensitive.
     */
    @Query("select * from AppInfo where PackageName == :PackageName")
    List<AppInfo> getAppsByPackageName(String PackageName);

    /**
     * With limit 1 and no order by, this returns whichever matching row SQLite yields first, or
     * null when none match.
     */
    @Query("select * from AppInfo where PackageName == :PackageName limit 1")
    AppInfo getAppByPackageName(String PackageName);

    /**
     * The row whose resource pack file name (kept in obbPath) is fileName, or null.
     */
    @Query("select * from AppInfo where obbPath == :fileName limit 1")
    AppInfo getByFileName(String fileName);

    @Query("select * from AppInfo where state == :state")
    List<AppInfo> getAppsByState(int state);

    @Query("select * from AppInfo where state!=4 and type!=0")
    List<AppInfo> getDownloadableApps();

    @Query("DELETE FROM AppInfo")
    public void deleteAll();

    @Delete
    int deleteApp(AppInfo app);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AppInfo> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertApps(AppInfo... apps);
}
