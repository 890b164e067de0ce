/*
 * Static helpers that build Intents for the app's screens and start them from the given Context,
 * putting values under extra keys that the receiving screens read. Some routes branch. openFaq
 * reads the configured FAQ and picks the in-app web page or the external browser.
 * openAppManagement sends signed-out users to login. openExternalUrl opens a URL only when it
 * starts with "http" or "HTTP". Apart from openExternalUrl, none adds FLAG_ACTIVITY_NEW_TASK, so
 * those calls expect an Activity as the context.
 */
package com.alviren.loh.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.store.HomePreInfoManager;
import app.store.UserSession;

import com.blankj.utilcode.util.ToastUtils;
import com.alviren.data.bean.FAQ;
import com.alviren.loh.ui.activity.AllGameActivity;
import com.alviren.loh.ui.activity.AppImportActivity;
import com.alviren.loh.ui.activity.AppManagementActivity;
import com.alviren.loh.ui.activity.DownAppUpdateActivity;
import com.alviren.loh.ui.activity.GameDetailActivity;
import com.alviren.loh.ui.activity.HomeActivity;
import com.alviren.loh.ui.activity.PhoneSearchActivity;
import com.alviren.loh.ui.activity.SearchActivity;
import com.alviren.loh.ui.activity.SettingActivity;
import com.alviren.loh.ui.activity.login.LoginActivity;
import com.alviren.loh.ui.activity.login.RegisterActivity;
import com.ixridex.hw.wxapi.InnerWebActivity;

import java.io.Serializable;
import java.util.List;

public class PageNavigator {

    /**
     * The KEY_ constants are extra names; an activity reading these extras must use the same
     * strings.
     */
    public static final String KEY_LOGIN_TYPE = "login_type_key";
    public static final String KEY_LOGIN_PHONE = "login_phone_key"; //号码
    public static final String KEY_LOGIN_CODE = "login_code_key" ; //验证码
    public static final String KEY_PASSWORD_CODE = "password_code_key" ; //密码
    public static final String KEY_PACKAGE_NAME = "packageName"; //包名
    public static final String KEY_ALL_GAME_TYPE = "allgametype";
    public static final String KEY_ALL_GAME_IMAGE = "ALLGAMEIMAGE";
    /**
     * Despite the name, openAllGame stores a list of IDs under this key, not a single ID.
     */
    public static final String KEY_GAME_ID = "GAMEID";

    public static void openHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    public static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * After a password reset: back to the login page (the one already open is reused and the
     * screens above it close) to sign in with the new password.
     */
    public static void onPasswordChanged(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // With SINGLE_TOP the existing LoginActivity receives the intent through onNewIntent;
        // CLEAR_TOP alone would finish and recreate it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * After registering and signing in: back to the home screen, closing the login screens above
     * it.
     */
    public static void onLoggedIn(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // Same flag pair as onPasswordChanged; if no HomeActivity is in the task, a new one is
        // started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openAllGame(Context context, int type, String imageUrl, List<Long> gameIds) {
        Intent intent = new Intent(context, AllGameActivity.class);
        intent.putExtra(KEY_ALL_GAME_TYPE, type);
        intent.putExtra(KEY_ALL_GAME_IMAGE, imageUrl);
        // List is not itself Serializable, so the cast selects the putExtra(String, Serializable)
        // overload; it throws ClassCastException if the list's implementation is not Serializable
        // (ArrayList is).
        intent.putExtra(KEY_GAME_ID, (Serializable) gameIds);
        context.startActivity(intent);
    }

   public static void openNothing(Context context) {
   }
   public static void openGameDetail(Context context, String packageName) {
        Intent intent = new Intent(context, GameDetailActivity.class);
        intent.putExtra(KEY_PACKAGE_NAME, packageName);
        context.startActivity(intent);
    }

   public static void openSearch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

   public static void openSettings(Context context){
        Intent intent=new Intent(context,SettingActivity.class);
        context.startActivity(intent);
    }
   public static void openFaq(Context context) {
       // A null FAQ means nothing is configured, and the user gets a toast instead of a page.
       FAQ faq = HomePreInfoManager.INSTANCE.getFAQ();
       if (faq != null) {
           int type = faq.FaqUrlJumpType;
           String url = faq.FaqUrl;
           // Jump type 1 opens the URL in InnerWebActivity with type 1; any other value goes
           // through openExternalUrl, which ignores non-http URLs.
           if (type == 1) {
               //app
               openInnerWeb(context, url, "常见问题", 1);
           } else {
               //外部浏览器
               openExternalUrl(context, url);
           }
       } else {
           ToastUtils.showShort("教程暂未配置");

       }
   }

    public static void openInnerWeb(Context context,String url,String title,int type) {
        InnerWebActivity.launch(context,url,title,type);
    }

    public static void openAppImport(Context context) {
        Intent intent = new Intent(context, AppImportActivity.class);
        context.startActivity(intent);
    }

    public static void openExternalUrl(Context context, String url) {
        try {
            // The prefix test accepts https as well, but skips mixed case such as "Http", other
            // schemes and null without any message.
            if (url != null && (url.startsWith("http") || url.startsWith("HTTP"))) {
                //已经知道网页类型，直接跳转
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets this start from a non-Activity context such as the application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPhoneSearch(Context context) {
        Intent intent = new Intent(context, PhoneSearchActivity.class);
        context.startActivity(intent);
    }

    public static void openRegister(Context context,int type) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra(KEY_LOGIN_TYPE, type);
        context.startActivity(intent);
    }

    public static void openDownAppUpdate(Context context) {
        Intent intent = new Intent(context, DownAppUpdateActivity.class);
        context.startActivity(intent);
    }

    public static void openAppManagement(Context context, int item) {
        // Signed-out users go to login, and the requested item is not kept for after login.
        if (!UserSession.getInstance().isLoggedIn()) {
         openLogin(context);
         return;
        }
        Intent intent = new Intent(context, AppManagementActivity.class);
        // "Item" is a literal key, not one of the KEY_ constants, so the reader must use this
        // exact string.
        intent.putExtra("Item", item);
        context.startActivity(intent);
    }

    public static void openTutorialUrl(Context context, String url,int type, String title) {
        // Same branching as openFaq, but the caller supplies the jump type and the page title.
        if (type == 1) {
            //app
            openInnerWeb(context, url, title, 1);
        } else {
            //外部浏览器
            openExternalUrl(context, url);
        }
    }

}
