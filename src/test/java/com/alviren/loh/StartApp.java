package com.alviren.loh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.alviren.loh.ui.activity.HomeActivity;
import com.ixridex.hw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** The README's start command: starts the app as a user would and prints the screen in front at each step. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppDriver.startServer();
        try {
            System.out.println("server: " + server.setting().split("\\|")[0]);
            Activity front = AppDriver.start(AppDriver.launcherIntent());
            System.out.println("front: " + front.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("privacy dialog: "
                        + ((TextView) dialog.findViewById(R.id.tv_privacy_title)).getText() + " -> agree");
                shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
                System.out.println("permissions: granted");
                dialog.findViewById(R.id.tv_privacy_agree).performClick();
            }
            for (Activity next; (next = AppDriver.followNext(10000)) != null; ) {
                front = next;
                System.out.println("front: " + front.getClass().getSimpleName());
                if (front instanceof HomeActivity) {
                    break;
                }
            }
            assertTrue(front instanceof HomeActivity);
            AppDriver.waitFor(() -> false, 1000);
            TabLayout tabs = front.findViewById(R.id.lol_home_table_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                System.out.println("tab " + i + ": "
                        + ((TextView) tab.getCustomView().findViewById(R.id.tv_tab)).getText()
                        + (tab.isSelected() ? " (selected)" : ""));
            }
        } finally {
            server.stop();
        }
    }
}
