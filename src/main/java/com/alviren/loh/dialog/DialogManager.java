/*
 * Keeps at most one live instance of each of eight dialog types in a process-wide enum singleton,
 * with one field per type. Each show method builds its dialog only when the field is null and then
 * shows it. Each dismiss method dismisses the held dialog and clears the field, so the next show
 * builds a fresh dialog with new arguments. Constructor arguments are only used on that first
 * build, so a show call made while a dialog is still held reuses the old context and arguments.
 * Dialogs that close themselves call back into the matching dismiss method so the field is
 * cleared.
 */
package com.alviren.loh.dialog;

import android.content.Context;

import com.alviren.data.bean.FistAccountReceive;
import com.alviren.data.request.RiotAccountSearchRequest;
import com.alviren.loh.dialog2.GetAccountDialog;
import com.alviren.loh.dialog2.LoadingDialog;
import com.alviren.loh.dialog2.LolDownloadDialog;
import com.alviren.loh.dialog2.LolSpeedListDialog;
import com.alviren.loh.dialog2.RiotAccountDialog;
import com.alviren.loh.dialog2.VipTipsDialog;
import com.alviren.loh.dialog2.VpnSelectionAllDialog;
import com.alviren.loh.dialog2.VpnSelectionDialog;
import com.alviren.loh.ui.adapter.VpnSelectionAdapter;

public enum DialogManager {
    INSTANCE;

    private LoadingDialog mLoadingDialog;
    private LolDownloadDialog mLolDownDialog;
    private LolSpeedListDialog mLolSpeddListDialog;
    private VpnSelectionDialog vpnSelectionDialog;
    private VpnSelectionAllDialog vpnSelectionAllDialog;
    /**
     * Both showRiotAccountDialog overloads share this field, so whichever overload builds it first
     * fixes the search type and request until it is dismissed.
     */
    private RiotAccountDialog riotAccountDialog;
    private GetAccountDialog getRiotAcDialog;
    private VipTipsDialog vipDialog;

    public void showRiotAccountDialog(Context context) {
        if (riotAccountDialog == null) {
            riotAccountDialog = new RiotAccountDialog(context);
        }
        riotAccountDialog.show();
    }


    /**
     * When a dialog is already held, type and request are not applied; for example, a call with
     * type 1 after a type 0 dialog was built still shows the token-based dialog.
     */
    public void showRiotAccountDialog(Context context, int type, RiotAccountSearchRequest request) {
        if (riotAccountDialog == null) {
            riotAccountDialog = new RiotAccountDialog(context, type, request);
        }
        riotAccountDialog.show();
    }

    /**
     * Does nothing when no dialog is held; clearing the field is what lets the next show pick up a
     * new context.
     */
    public void dismissRiotAccountDialog() {
        if (riotAccountDialog != null) {
            riotAccountDialog.dismiss();
            riotAccountDialog = null;
        }
    }

    public void showVpnSelectionDialog(Context context, String key, VpnSelectionAdapter.OnAreaSelectedListener listener) {
        if (vpnSelectionDialog == null) {
            vpnSelectionDialog = new VpnSelectionDialog(context, key, listener);
        }
        vpnSelectionDialog.show();
    }

    public void dismissVpnSelectionDialog() {
        if (vpnSelectionDialog != null) {
            vpnSelectionDialog.dismiss();
            vpnSelectionDialog = null;
        }
    }


    public void showVpnSelectionAllDialog(Context context, VpnSelectionAdapter.OnAreaSelectedListener listener) {
        if (vpnSelectionAllDialog == null) {
            vpnSelectionAllDialog = new VpnSelectionAllDialog(context,  listener);
        }
        vpnSelectionAllDialog.show();
    }

    public void dismissVpnSelectionAllDialog() {
        if (vpnSelectionAllDialog != null) {
            vpnSelectionAllDialog.dismiss();
            vpnSelectionAllDialog = null;
        }
    }

    public void showLolSpeddListDialog(Context context) {
        if (mLolSpeddListDialog == null) {
            mLolSpeddListDialog = new LolSpeedListDialog(context);
        }
        mLolSpeddListDialog.show();
    }

    public void dismissLolSpeddListDialog() {
        if (mLolSpeddListDialog != null) {
            mLolSpeddListDialog.dismiss();
            mLolSpeddListDialog = null;
        }
    }

    public void showLolDownDialog(Context context, FistAccountReceive fistAccountReceive) {
        if (mLolDownDialog == null) {
            mLolDownDialog = new LolDownloadDialog(context, fistAccountReceive);
        }
        mLolDownDialog.show();
    }

    public void dismissLolDownDialog() {
        if (mLolDownDialog != null) {
            mLolDownDialog.dismiss();
            mLolDownDialog = null;
        }
    }

    /**
     * The loading dialog follows the same build-once rule: repeated showLoading calls before
     * dismissLoading reuse one dialog rather than stacking several.
     */
    public void showLoading(Context context) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context);
        }
        mLoadingDialog.show();
    }

    public void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }


    public void showVipDialog(Context context) {
        if (vipDialog == null) {
            vipDialog = new VipTipsDialog(context);
        }
        vipDialog.show();
    }

    public void dismissVipDialog() {
        if (vipDialog != null) {
            vipDialog.dismiss();
            vipDialog = null;
        }
    }

    public void showGetRiotAcDialog(Context context, FistAccountReceive account) {
        if (getRiotAcDialog == null) {
            getRiotAcDialog = new GetAccountDialog(context, account);
        }
        getRiotAcDialog.show();
    }

    public void dismissGetRiotAcDialog() {
        if (getRiotAcDialog != null) {
            getRiotAcDialog.dismiss();
            getRiotAcDialog = null;
        }
    }
}
