/*
 * Enum singleton holding the application Context. setApplicationContext must run before getContext
 * or getDeviceKey is used, because getDeviceKey reads the device id through the stored context's
 * ContentResolver.
 */
package app.core;

import android.content.Context;
import android.provider.Settings;

import b.l.a.a_2;

import com.alviren.data.database.AppDatabase;

public enum AppContextHolder {
    INSTANCE;

    Context context;

    public Context getContext() {
        return context;
    }

    public String getDeviceKey() {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void onCreate() {
        a_2.e().d();
        a_2.e().h().a();
    }

    public void setApplicationContext(Context context) {
        this.context = context;
        AppDatabase.getInstance().buildDatabase();
    }
}
