/*
 * Download button for a detail page that redraws its label and colours from appInfo.state and
 * turns a click on that same state into a CommonStateView callback. setAppInfo or setDownBean
 * store the app record and post the redraw to the view's queue, so it runs later on the UI thread
 * with the info captured at call time. An optional ImageView, set through setImageViewVpn, is made
 * visible for state 4. Any redraw that gets past the early returns and has another state hides it.
 */
package com.alviren.loh.ui.widget.stateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alviren.data.bean.AppInfo;
import com.alviren.data.bean.GameInfo;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.DownloadManager;
import com.alviren.yl.R;

public class DetailStateTextView extends CommonStateView implements View.OnClickListener {

    /**
     * Optional companion icon; it stays null until setImageViewVpn is called, and each use checks
     * for null.
     */
    private ImageView vpnImageView;

    public DetailStateTextView(Context context) {
        super(context);
        initClickListener();
    }

    public DetailStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickListener();
    }

    public DetailStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClickListener();
    }

    /**
     * The view handles its own clicks, so every constructor ends by registering this.
     */
    private void initClickListener() {
        setOnClickListener(this);
    }

    private void updateState(final AppInfo info) {
        // isOutInstall overrides the state and shows the open label, and leaves the icon's
        // visibility as it was.
        if (gameInfo != null && gameInfo.isOutInstall) {
            setBackgroundResource(R.drawable.bg_down_app_btn_solid);
            setTextColor(getResources().getColor(R.color.blue_306fe5));
            setText("打开");
            return;
        }

        if (info == null) {
            return;
        }

        // Hidden first so that only the state 4 branch turns it back on.
        if (vpnImageView != null) {
            vpnImageView.setVisibility(GONE);
        }

        String label;
        // Each case sets a background, a text colour and a label; a state with no case, such as 8,
        // falls to default and leaves the view unchanged.
        switch (info.state) {
            case -1:
            case 6:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                label = "待下载";
                break;
            case 0:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                label = "等待中";
                break;
            case 1:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                // The progress text comes from the appInfo field rather than the info argument;
                // setAppInfo assigns the field just before posting.
                label = appInfo.getDownProgress();
                break;
            case 2:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装";
                break;
            case 3:
                // Wi-Fi is checked at redraw time: with it, state 3 shows an orange continue
                // label, and without it a grey waiting-for-Wi-Fi label.
                if (DownloadManager.INSTANCE.isWifiConnected()) {
                    setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                    setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                    label = "继续";
                } else {
                    setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                    setTextColor(getResources().getColor(R.color.grey_f0f2f5));
                    label = "待WIFI";
                }

                break;
            case 4:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                // Returns early so the icon stays visible; the shared setText at the end is
                // skipped.
                setText("打开");
                if (vpnImageView != null) {
                    vpnImageView.setVisibility(VISIBLE);
                }
                return;
            case 5:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "解压中";
                break;
            case 7:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装中";
                break;
            case 9:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                label = "重试";
                break;
            case 10:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                label = "安装出错";
                break;
            case 11:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                // DownStateTextView has no case for state 11; this class draws it.
                label = "更新";
                break;
            default:
                return;
        }

        setText(label);

    }


    @Override
    public void onClick(View v) {
        // States 3, 9 and 11 restart through onError, 2 installs through onEmpty, 4 opens through
        // onRetry and 1 stops through onContent; other states do nothing. With no appInfo yet,
        // onLoading starts gameInfo's download.
        if (appInfo != null) {
            switch (appInfo.state) {
                case 3:
                    onError();
                    break;
                case 2:
                    onEmpty();
                    break;
                case 4:
                    onRetry();
                    break;
                case 11:
                case 9:
                    onError();
                    break;
                case 1:
                    onContent();
                    break;

            }
        } else {
            onLoading();
        }
    }


    public void setAppInfo(AppInfo info) {
        this.appInfo = info;
        // The redraw is posted, not run inline, so it happens on the UI thread after this setter
        // returns and draws the info passed here.
        post(new Runnable() {
            @Override
            public void run() {
                updateState(info);
            }
        });
    }

    /**
     * The existing record, or a new one on the first call, is handed to fillAppInfo, and the
     * result becomes appInfo.
     */
    public void setDownBean(DownBean bean) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        setAppInfo(bean.fillAppInfo(appInfo));
    }

    /**
     * Only stores the game; the label changes at the next setAppInfo.
     */
    public void setGameInfo(GameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setImageViewVpn(ImageView iv) {
        vpnImageView = iv;
    }
}
