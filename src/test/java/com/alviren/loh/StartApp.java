package com.alviren.loh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.alviren.loh.ui.activity.HomeActivity;
import com.ixridex.hw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

/** The README's start command: starts the app as a user would and prints the screen in front at each step. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Image loads of missing local files leave unclosed descriptors behind; keep their reports out of the output.
        dalvik.system.CloseGuard.setEnabled(false);
        StubServer server = AppDriver.startServer();
        try {
            System.out.println("server: " + server.setting().split("\\|")[0]);
            // The host's storage figures: space to spare, as on a phone.
            org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 22, 1 << 21, 1 << 21);
            // The user allows storage and phone state when the system asks.
            shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            Activity front = AppDriver.start(AppDriver.launcherIntent());
            System.out.println("front: " + front.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("privacy dialog: "
                        + ((TextView) dialog.findViewById(R.id.tv_privacy_title)).getText() + " -> agree");
                dialog.findViewById(R.id.tv_privacy_agree).performClick();
            }
            System.out.println("permissions: granted");
            for (Activity next; (next = AppDriver.followNext(10000)) != null; ) {
                front = next;
                System.out.println("front: " + front.getClass().getSimpleName());
                if (front instanceof HomeActivity) {
                    break;
                }
            }
            assertTrue(front instanceof HomeActivity);
            TabLayout tabs = front.findViewById(R.id.lol_home_table_layout);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                System.out.println("tab " + i + ": "
                        + ((TextView) tab.getCustomView().findViewById(R.id.tv_tab)).getText()
                        + (tab.isSelected() ? " (selected)" : ""));
            }
            // The home page: the slides come once its environment bars have filled (about a minute of looper time).
            ViewPager slides = (ViewPager) ((ViewGroup) front.findViewById(R.id.banner)).getChildAt(0);
            for (int s = 0; s < 600 && slides.getAdapter() == null; s++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            System.out.println("home page: " + (slides.getAdapter() == null ? 0 : slides.getAdapter().getCount()) + " slides, "
                    + ((RecyclerView) front.findViewById(R.id.lol_main_dh_ry)).getAdapter().getItemCount() + " guides, "
                    + ((RecyclerView) front.findViewById(R.id.main_start_view).findViewById(R.id.rc_view_home))
                    .getAdapter().getItemCount() + " launcher cells, "
                    + ((RecyclerView) front.findViewById(R.id.main_botttom_view).findViewById(R.id.rc_view_home))
                    .getAdapter().getItemCount() + " topics, "
                    + (((RecyclerView) front.findViewById(R.id.lol_rl_list)).getAdapter().getItemCount() - 1) + " hot games");
        } finally {
            server.stop();
        }
    }
}
