package app.config;

import android.content.Context;

import java.io.File;

import app.core.AppContextHolder;

/**
 * The app's working directories, each ending with a separator so that callers append file
 * names. They sit under the app's external files dir (the internal files dir when there is no
 * external one), taken from the application context.
 */
public final class PathConfig {

    public static String rootDir;
    /** Self-update APKs and the browser APK copied from the assets. */
    public static String apkDir;
    public static String APK_DIR;
    /** Downloaded games and game resource packs. */
    public static String gameDir;
    public static String GAME_DIR;
    /** Google service APKs. */
    public static String downloadDir;
    /** Accelerator APKs. */
    public static String vpnDir;
    /** The region database copied from the assets. */
    public static String dbDir;
    /** The domain white list. */
    public static String whiteListDir;
    /** Icons of imported apps. */
    public static String cachePath;

    static {
        initPaths(AppContextHolder.INSTANCE.getContext());
    }

    private PathConfig() {
    }

    private static void initPaths(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        rootDir = base.getAbsolutePath() + File.separator;
        apkDir = APK_DIR = rootDir + "apk" + File.separator;
        gameDir = GAME_DIR = rootDir + "game" + File.separator;
        downloadDir = rootDir + "download" + File.separator;
        vpnDir = rootDir + "vpn" + File.separator;
        dbDir = rootDir + "db" + File.separator;
        whiteListDir = rootDir + "whitelist" + File.separator;
        cachePath = rootDir + "cache" + File.separator;
    }

    /**
     * Takes the paths afresh from the application context and makes every directory.
     */
    public static void createAppDirectories() {
        initPaths(AppContextHolder.INSTANCE.getContext());
        for (String dir : new String[]{apkDir, gameDir, downloadDir, vpnDir, dbDir, whiteListDir, cachePath}) {
            new File(dir).mkdirs();
        }
    }
}
