/*
 * Shows a game's state on the home page from an AppInfo and a progress text that the caller
 * supplies together through bindAppInfo. The view doesn't listen for downloads or events, so it
 * changes only when bindAppInfo is called again. Taps are sent to CommonStateView's handlers
 * according to the bound state.
 */
package com.alviren.loh.ui.widget.stateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.alviren.data.bean.AppInfo;
import com.alviren.loh.download.DownloadManager;
import com.alviren.yl.R;

/**
 * 专门用于首页游戏状态的View
 */
public class HomeDownStateTextView extends CommonStateView implements View.OnClickListener {

    /**
     * Progress shown for state 1, stored as given. Only a trailing % is added.
     */
    private String progressText;

    public HomeDownStateTextView(Context context) {
        super(context);
        initView();
    }

    public HomeDownStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeDownStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOnClickListener(this);
    }

    private void updateStateText(AppInfo appInfo) {
        // An outside-installed game always shows 打开, whatever state the AppInfo carries.
        if (gameInfo != null && gameInfo.isOutInstall) {
            setBackgroundResource(R.drawable.bg_down_app_btn_solid);
            setTextColor(getResources().getColor(R.color.blue_306fe5));
            setText("打开");
            return;
        }
        String label;
        // Codes without a case, including 4 and 13, return before setText, so the label from the
        // last bind stays.
        switch (appInfo.state) {
            case -1:
                setBackgroundResource(R.drawable.bg_fw_newest_index_blue_solid_6);
                setTextColor(getResources().getColor(R.color.white));
                label = "等待";
                break;
            case 0:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                label = "等待中";
                break;
            case 1:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid);
                setTextColor(getResources().getColor(R.color.blue_306fe5));
                // Builds the label by appending %: a progressText of "42" shows 42%, and a null
                // one shows null% through string concatenation.
                label = this.progressText + "%";
                break;
            case 2:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_blue);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装";
                break;
            case 3:
                if (DownloadManager.INSTANCE.isWifiConnected()) {
                    setBackgroundResource(R.drawable.bg_down_app_btn_solid_orange);
                    setTextColor(getResources().getColor(com.ixridex.hw.R.color.orange_ff892a));
                    label = "继续";
                } else {
                    setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                    setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                    label = "待WIFI";
                }
                break;
            case 5:
                setBackgroundResource(R.drawable.bg_fw_newest_index_blue_solid_6);
                setTextColor(getResources().getColor(R.color.white));
                label = "解压中";
                break;
            case 6:
                setBackgroundResource(R.drawable.bg_down_app_btn_solid_grey);
                setTextColor(getResources().getColor(com.ixridex.hw.R.color.grey_979aad));
                label = "待下载";
                break;
            case 7:
                setBackgroundResource(R.drawable.bg_fw_newest_index_blue_solid_6);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装中";
                break;
            case 9:
                setBackgroundResource(R.drawable.bg_fw_newest_index_blue_solid_6);
                setTextColor(getResources().getColor(R.color.white));
                label = "重试";
                break;
            case 10:
                setBackgroundResource(R.drawable.bg_fw_newest_index_blue_solid_6);
                setTextColor(getResources().getColor(R.color.white));
                label = "安装出错";
                break;
            case 11:
                setBackgroundResource(R.drawable.bg_fw_newest_index_blue_solid_6);
                setTextColor(getResources().getColor(R.color.white));
                label = "更新";
                break;
            default:
                return;
        }
        setText(label);
    }

    /**
     * progressText is stored before the redraw so that state 1 uses the new value.
     */
    public void bindAppInfo(AppInfo appInfo, String progressText) {
        this.progressText = progressText;
        this.appInfo = appInfo;
        updateStateText(appInfo);
    }

    @Override
    public void onClick(View v) {
        if (appInfo != null) {
            switch (appInfo.state) {
                case 1:
                    onContent();
                    break;
                case 2:
                    onEmpty();
                    break;
                case 3:
                case 9:
                case 11:
                    onError();
                    break;
                default:
                    break;
            }
        }
    }
}
