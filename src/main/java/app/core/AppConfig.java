/*
 * Compile-time constants for the app: package ids, the debug flag, the build type, the build
 * number and the version name.
 */
package app.core;

/**
 * app配置
 */
public final class AppConfig {

    public static final String APP_ID = "com.example.app";
    /**
     * 是否debug模式
     */

    public static final boolean DEBUG = false;

    public static final String DATA_PACKAGE_NAME = "com.alviren.data";
    /**
     * 程序编译类型
     */
    public static final String BUILD_TYPE = "release";

    public static final int BUILD_NUMBER = 1080;
    /**
     * build version
     */
    public static final String VERSION_NAME = "v1.0.8.0";
}
