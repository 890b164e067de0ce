// Stand-in for the virtual-space engine's (VirtualApp) VirtualCore.
// The engine cannot be had here, so this is a plain working stand-in: an install copies the archive to
// <data dir>/virtual/data/app/<package>/base.apk, makes the user's data dir <data dir>/virtual/data/user/<user>/<package>
// and records the install in <files dir>/virtual_apps/<package>.properties; installed apps are listed, looked up,
// uninstalled and their data cleared from those files. Launching is done by client.ipc.VActivityManager.
package com.lody.virtual.client.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lody.virtual.client.stub.StubManifest;
import com.lody.virtual.remote.InstalledAppInfo;
import com.lody.virtual.remote.VAppInstallerParams;
import com.lody.virtual.remote.VAppInstallerResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class VirtualCore {

    private static final VirtualCore INSTANCE = new VirtualCore();

    private static final String RECORD_DIR = "virtual_apps";
    private static final String RECORD_SUFFIX = ".properties";

    private Context context;
    private boolean started;

    private VirtualCore() {
    }

    public static VirtualCore get() {
        return INSTANCE;
    }

    /** Whether startup has run. */
    public synchronized boolean isStartup() {
        return started;
    }

    /** Binds to the application and makes the virtual space's dirs. */
    public synchronized void startup() {
        getContext();
        getAppRoot().mkdirs();
        getRecordDir().mkdirs();
        started = true;
    }

    /** Starts the engine if nothing has yet. */
    public synchronized void waitForEngine() {
        if (!started) {
            startup();
        }
    }

    /** The application the engine runs in (found through ActivityThread, as the engine is never handed one here). */
    public synchronized Context getContext() {
        if (context == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) {
                    context = ((Context) app).getApplicationContext();
                    if (context == null) {
                        context = (Context) app;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("no application to run the virtual space in", e);
            }
            if (context == null) {
                throw new IllegalStateException("no application to run the virtual space in");
            }
        }
        return context;
    }

    private File getBaseDir() {
        Context ctx = getContext();
        String dataDir = ctx.getApplicationInfo().dataDir;
        if (TextUtils.isEmpty(dataDir)) {
            return ctx.getFilesDir().getParentFile();
        }
        return new File(dataDir);
    }

    private File getAppRoot() {
        return new File(getBaseDir(), "virtual/data/app");
    }

    /** <data dir>/virtual/data/app/<package> */
    public File getAppDir(String packageName) {
        return new File(getAppRoot(), packageName);
    }

    /** <data dir>/virtual/data/user/<user>/<package> */
    public File getUserDataDir(int userId, String packageName) {
        return new File(getBaseDir(), "virtual/data/user/" + userId + "/" + packageName);
    }

    private File getRecordDir() {
        return new File(getContext().getFilesDir(), RECORD_DIR);
    }

    private File getRecordFile(String packageName) {
        return new File(getRecordDir(), packageName + RECORD_SUFFIX);
    }

    /** The record of packageName, or null when it is not installed. */
    public synchronized InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        // flags is not read here, unlike in the engine, which hands it on to its app manager
        // service.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        return readRecord(getRecordFile(packageName));
    }

    /** Every installed app, by package name. */
    public synchronized List<InstalledAppInfo> getInstalledApps(int flags) {
        // flags is not read here either, unlike in the engine, which hands it on to its app
        // manager service.
        List<InstalledAppInfo> apps = new ArrayList<>();
        File[] files = getRecordDir().listFiles();
        if (files == null) {
            return apps;
        }
        for (File file : files) {
            if (!file.getName().endsWith(RECORD_SUFFIX)) {
                continue;
            }
            InstalledAppInfo info = readRecord(file);
            if (info != null) {
                apps.add(info);
            }
        }
        Collections.sort(apps, new Comparator<InstalledAppInfo>() {
            @Override
            public int compare(InstalledAppInfo o1, InstalledAppInfo o2) {
                return o1.packageName.compareTo(o2.packageName);
            }
        });
        return apps;
    }

    public synchronized boolean isAppInstalled(String packageName) {
        return getInstalledAppInfo(packageName, 0) != null;
    }

    /**
     * uri is a file (file:// or content://; the fragment may name the package, used when the archive
     * cannot be read) or "package:<name>" for an app installed on the phone. The package name and version are read
     * from the archive (for a phone app, else from the phone's install); an install over an existing one needs VAppInstallerParams.FLAG_INSTALL_OVERRIDE_NO_CHECK.
     */
    public synchronized VAppInstallerResult installPackage(Uri uri, VAppInstallerParams params) {
        waitForEngine();
        if (uri == null) {
            return new VAppInstallerResult(VAppInstallerResult.STATUS_BAD_URI);
        }
        Context ctx = getContext();
        PackageManager pm = ctx.getPackageManager();
        String givenPackage = null;
        PackageInfo phoneApp = null;
        InputStream in = null;
        File tmp = new File(getAppRoot(), ".install-" + System.nanoTime() + ".apk");
        try {
            String scheme = uri.getScheme();
            if ("package".equals(scheme)) {
                givenPackage = uri.getSchemeSpecificPart();
                phoneApp = pm.getPackageInfo(givenPackage, 0);
                ApplicationInfo app = pm.getApplicationInfo(givenPackage, 0);
                String source = app.publicSourceDir != null ? app.publicSourceDir : app.sourceDir;
                if (source == null) {
                    return new VAppInstallerResult(VAppInstallerResult.STATUS_BAD_URI);
                }
                in = new FileInputStream(source);
            } else if (scheme == null || "file".equals(scheme)) {
                givenPackage = uri.getFragment();
                if (uri.getPath() == null) {
                    return new VAppInstallerResult(VAppInstallerResult.STATUS_BAD_URI);
                }
                in = new FileInputStream(uri.getPath());
            } else {
                givenPackage = uri.getFragment();
                in = ctx.getContentResolver().openInputStream(uri);
            }
            if (in == null) {
                return new VAppInstallerResult(VAppInstallerResult.STATUS_BAD_URI);
            }
            tmp.getParentFile().mkdirs();
            copy(in, tmp);
        } catch (PackageManager.NameNotFoundException | IOException | SecurityException e) {
            e.printStackTrace();
            tmp.delete();
            return new VAppInstallerResult(VAppInstallerResult.STATUS_COPY_FAILED);
        } finally {
            closeQuietly(in);
        }

        PackageInfo archive = readArchive(pm, tmp.getAbsolutePath());
        if (archive == null) {
            // a clone of a phone app: the version the phone has installed
            archive = phoneApp;
        }
        String packageName = archive != null && !TextUtils.isEmpty(archive.packageName) ? archive.packageName : givenPackage;
        if (TextUtils.isEmpty(packageName)) {
            tmp.delete();
            return new VAppInstallerResult(VAppInstallerResult.STATUS_NO_PACKAGE_NAME);
        }
        if (StubManifest.isHostPackageName(packageName)) {
            tmp.delete();
            return new VAppInstallerResult(VAppInstallerResult.STATUS_HOST_PACKAGE);
        }
        InstalledAppInfo old = getInstalledAppInfo(packageName, 0);
        int flags = params == null ? 0 : params.installFlags;
        if (old != null && (flags & VAppInstallerParams.FLAG_INSTALL_OVERRIDE_NO_CHECK) == 0) {
            tmp.delete();
            return new VAppInstallerResult(VAppInstallerResult.STATUS_ALREADY_INSTALLED);
        }

        File appDir = getAppDir(packageName);
        appDir.mkdirs();
        File apk = new File(appDir, "base.apk");
        if (apk.exists() && !apk.delete()) {
            tmp.delete();
            return new VAppInstallerResult(VAppInstallerResult.STATUS_COPY_FAILED);
        }
        if (!tmp.renameTo(apk)) {
            tmp.delete();
            return new VAppInstallerResult(VAppInstallerResult.STATUS_COPY_FAILED);
        }

        String versionName;
        int versionCode;
        if (archive != null) {
            versionName = archive.versionName;
            versionCode = archive.versionCode;
        } else if (old != null) {
            versionName = old.versionName;
            versionCode = old.versionCode;
        } else {
            versionName = "";
            versionCode = 0;
        }
        int[] users = old != null ? old.getInstalledUsers() : new int[0];
        if (!contains(users, 0)) {
            users = Arrays.copyOf(users, users.length + 1);
            users[users.length - 1] = 0;
        }
        for (int user : users) {
            getUserDataDir(user, packageName).mkdirs();
        }
        if (!writeRecord(new InstalledAppInfo(packageName, versionName, versionCode, apk.getAbsolutePath(), users))) {
            return new VAppInstallerResult(VAppInstallerResult.STATUS_COPY_FAILED);
        }
        return new VAppInstallerResult(VAppInstallerResult.STATUS_SUCCESS);
    }

    /** Removes the user's data; the archive and the record go with the last user. */
    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        InstalledAppInfo info = getInstalledAppInfo(packageName, 0);
        if (info == null || !contains(info.getInstalledUsers(), userId)) {
            return false;
        }
        deleteRecursively(getUserDataDir(userId, packageName));
        int[] users = info.getInstalledUsers();
        int[] left = new int[users.length - 1];
        int n = 0;
        for (int user : users) {
            if (user != userId) {
                left[n++] = user;
            }
        }
        if (left.length == 0) {
            deleteRecursively(getAppDir(packageName));
            return getRecordFile(packageName).delete();
        }
        return writeRecord(new InstalledAppInfo(info.packageName, info.versionName, info.versionCode, info.apkPath, left));
    }

    /** Empties the user's data dir of the app. */
    public synchronized boolean cleanPackageData(String packageName, int userId) {
        InstalledAppInfo info = getInstalledAppInfo(packageName, 0);
        if (info == null || !contains(info.getInstalledUsers(), userId)) {
            return false;
        }
        File dataDir = getUserDataDir(userId, packageName);
        deleteRecursively(dataDir);
        return dataDir.mkdirs() || dataDir.isDirectory();
    }

    /** This stand-in has no 64-bit/32-bit extension package. */
    public boolean isExtPackageInstalled() {
        return false;
    }

    /** Apps run as they are here, never in an extension package. */
    public boolean isRunInExtProcess(String packageName) {
        return false;
    }

    /**
     * The archive's package info, or null when it cannot be read as an APK. The engine reads archives with its
     * own parser: besides the platform's, a manifest kept as plain XML text is read here (package, versionCode,
     * versionName).
     */
    public static PackageInfo readArchive(PackageManager pm, String path) {
        try {
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            return info != null ? info : readTextManifest(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static PackageInfo readTextManifest(String path) {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(path)) {
            java.util.zip.ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            if (entry == null) {
                return null;
            }
            org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setFeature(org.xmlpull.v1.XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(zip.getInputStream(entry), "UTF-8");
            while (parser.next() != org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == org.xmlpull.v1.XmlPullParser.START_TAG && "manifest".equals(parser.getName())) {
                    String ns = "http://schemas.android.com/apk/res/android";
                    PackageInfo info = new PackageInfo();
                    info.packageName = parser.getAttributeValue(null, "package");
                    info.versionName = parser.getAttributeValue(ns, "versionName");
                    String code = parser.getAttributeValue(ns, "versionCode");
                    info.versionCode = code == null ? 0 : Integer.parseInt(code.trim());
                    return TextUtils.isEmpty(info.packageName) ? null : info;
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException | NumberFormatException e) {
            return null;
        }
        return null;
    }

    private InstalledAppInfo readRecord(File file) {
        if (!file.isFile()) {
            return null;
        }
        Properties p = new Properties();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            p.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
        String packageName = p.getProperty("package");
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        int versionCode = 0;
        try {
            versionCode = Integer.parseInt(p.getProperty("versionCode", "0"));
        } catch (NumberFormatException ignored) {
        }
        String usersText = p.getProperty("users", "");
        List<Integer> userList = new ArrayList<>();
        for (String part : usersText.split(",")) {
            if (!part.trim().isEmpty()) {
                try {
                    userList.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        int[] users = new int[userList.size()];
        for (int k = 0; k < users.length; k++) {
            users[k] = userList.get(k);
        }
        return new InstalledAppInfo(packageName, p.getProperty("versionName", ""), versionCode, p.getProperty("apk", ""), users);
    }

    private boolean writeRecord(InstalledAppInfo info) {
        Properties p = new Properties();
        p.setProperty("package", info.packageName);
        p.setProperty("versionName", info.versionName);
        p.setProperty("versionCode", String.valueOf(info.versionCode));
        p.setProperty("apk", info.apkPath);
        StringBuilder users = new StringBuilder();
        for (int user : info.getInstalledUsers()) {
            if (users.length() > 0) {
                users.append(',');
            }
            users.append(user);
        }
        p.setProperty("users", users.toString());
        File dir = getRecordDir();
        dir.mkdirs();
        File tmp = new File(dir, info.packageName + RECORD_SUFFIX + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            p.store(out, "virtual-space install record");
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
            return false;
        } finally {
            closeQuietly(out);
        }
        File target = getRecordFile(info.packageName);
        target.delete();
        return tmp.renameTo(target);
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
