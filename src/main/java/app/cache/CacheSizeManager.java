/*
 * Reports this app's cache, data and code byte counts to one callback through a shared, lazily
 * created instance. calculateCacheSize picks the route by API level. From Android O it queries
 * StorageStatsManager for the app's uid on each storage volume, and below O it calls
 * PackageManager's hidden size query by reflection. Results are only delivered through the
 * listener, so setListener must come before a calculation.
 */
package app.cache;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.annotation.RequiresApi;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

public class CacheSizeManager {

    public interface CacheSizeCallback {
        void onSizeComputed(long cacheSize, long dataSize, long codeSize);
    }

    private static CacheSizeManager instance;
    /**
     * Each route checks this for null, so with no listener the work still runs but nothing is
     * reported.
     */
    public CacheSizeCallback listener;

    private CacheSizeManager() {
    }

    public static CacheSizeManager getInstance() {
        if (instance == null) {
            synchronized (CacheSizeManager.class) {
                // This inner null check stops two threads that both passed the outer check from
                // each creating an instance.
                if (instance == null) {
                    instance = new CacheSizeManager();
                }
            }
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void calculateWithStorageStats(Context context) {

        StorageStatsManager statsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
        // The callback fires once for each volume that yields stats, so one calculation can report
        // several times.
        for (StorageVolume volume : storageVolumes) {
            UUID uuid;
            String uuidStr = volume.getUuid();
            try {
                // A null or unparsable UUID string falls back to UUID_DEFAULT instead of skipping
                // the volume.
                uuid = uuidStr != null ? UUID.fromString(uuidStr) : StorageManager.UUID_DEFAULT;
            } catch (Exception e) {
                e.printStackTrace();
                uuid = StorageManager.UUID_DEFAULT;
            }
            // getUid gives -1 if the package lookup fails, and that value is still passed to
            // queryStatsForUid.
            int uid = getUid(context, context.getPackageName());
            StorageStats storageStats = null;
            try {
                // An IOException leaves storageStats null, so this volume is skipped without a
                // report.
                storageStats = statsManager.queryStatsForUid(uuid, uid);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (listener != null && storageStats != null)
                listener.onSizeComputed(storageStats.getCacheBytes(), storageStats.getDataBytes(), storageStats.getAppBytes());
        }
    }

    public void calculateWithPackageManager(Context context) {
        try {
            // getPackageSizeInfo is hidden from the public API, so it is called via reflection
            Method getPackageSizeInfoMethod =
                    PackageManager.class.getMethod("getPackageSizeInfo",
                            String.class,
                            IPackageStatsObserver.class);
            // The observer may be called after this method returns; reflection failures are caught
            // below and only printed.
            getPackageSizeInfoMethod.invoke(context.getPackageManager(), context.getPackageName(), new IPackageStatsObserver.Stub() {

                @Override
                public void onGetStatsCompleted(final PackageStats stats, boolean succeeded) {
                    // A failed query reports nothing, so the listener cannot tell a failure from
                    // no result at all.
                    if (listener != null && succeeded)
                        listener.onSizeComputed(stats.cacheSize, stats.dataSize, stats.codeSize);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 is returned when the package is not installed.
     */
    public int getUid(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return applicationInfo.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void calculateCacheSize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            calculateWithStorageStats(context);
        } else {
            calculateWithPackageManager(context);
        }
    }

    /**
     * Returns this so calls can chain, e.g.
     * getInstance().setListener(cb).calculateCacheSize(context); a later call replaces the earlier
     * listener.
     */
    public CacheSizeManager setListener(CacheSizeCallback cacheSizeCallback) {
        this.listener = cacheSizeCallback;
        return this;
    }

}
