/*
 * Shows one account (name, password, extra info) in a non-cancelable, centered dialog, fetching it
 * either by the user's token or by a search request. onCreate sets up the layout and registers a
 * LoadService on the root layout, then shows its loading state and fires the request. The response
 * then switches that LoadService to success after filling the three text views, or to an error
 * state whose reload repeats the same request. A dismissed flag set by the dismiss listener makes
 * late responses do nothing. Closing from inside goes through DialogManager so its held instance
 * is cleared.
 */
package com.alviren.loh.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ClipboardUtils;
import app.data.remote.RiotAccountRepository;
import app.core.data.remote.callback.ResultCallback;
import app.store.HomePreInfoManager;
import app.store.UserSession;

import com.blankj.utilcode.util.ToastUtils;
import com.alviren.data.bean.FAQ;
import com.alviren.data.reponse.RiotAccountSearchInfo;
import com.alviren.data.request.RiotAccountGetRequest;
import com.alviren.data.request.RiotAccountSearchRequest;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.load.helper.callback.LoadCallback;
import com.alviren.loh.ui.load.core.LoadService;
import com.alviren.loh.ui.load.core.LoadSir;
import com.alviren.loh.ui.load.view.ErrorLayout;
import com.alviren.loh.ui.load.view.LoadingLayout;
import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

public class RiotAccountDialog extends Dialog {
    private LinearLayout rootLayout;

    private TextView accountText, passwordText, infoText, copyButton, faqButton;
    private ImageView closeButton;
    private LoadService loadService;
    /**
     * Set once the dialog is dismissed by any route; both request callbacks check it first, so a
     * response arriving after the dialog closed touches neither views nor navigation.
     */
    private boolean dismissed;
    /**
     * 0 selects the token path and any other value the search path; the one-argument constructor
     * leaves it 0 and request null, so that dialog always fetches by token.
     */
    private int searchType;
    private RiotAccountSearchRequest request;

    public RiotAccountDialog(@NonNull Context context) {
        super(context);
    }

    public RiotAccountDialog(@NonNull Context context, int searchType, RiotAccountSearchRequest request) {
        super(context);
        this.searchType = searchType;
        this.request = request;
    }

    /**
     * Goes through DialogManager rather than dismiss(), so the manager's field is nulled too and
     * the next show builds a new dialog.
     */
    public static void dismissDialog() {
        DialogManager.INSTANCE.dismissRiotAccountDialog();
    }

    private void setupLoader() {
        // Registered on rootLayout, so bindViews must run first; reload picks the request from
        // searchType the same way as the first load below.
        loadService = LoadSir.getInstance().register(rootLayout, new LoadCallback.OnReloadListener() {
            @Override
            public void onReload(View view) {
                if (searchType == 0) {
                    requestAccountByToken();
                } else {
                    requestAccountBySearch();
                }
            }
        });
        // loadService is assigned before any request is sent, so showAccount and showError can
        // switch it when the response comes back.
        loadService.showCallback(LoadingLayout.class);
        //0：按token领取账号，其他：按条件查询账号
        if (searchType == 0) {
            requestAccountByToken();
        } else {
            requestAccountBySearch();
        }
    }

    /**
     * Centers the window and drops the decor view's padding and background so only the layout's
     * own background shows.
     */
    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView()
                .setBackgroundColor(
                        getContext().getResources().getColor(com.alviren.yl.R.color.transparent));
        window.setAttributes(layoutParams);
    }

    private void bindListeners() {

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed = true;
            }
        });


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three fields are copied one per line.
                StringBuffer s = new StringBuffer();
                // For example, account a1, password p1 and info x become "a1\np1\nx".
                s.append(accountText.getText().toString()).append("\n")
                        .append(passwordText.getText().toString()).append("\n")
                        .append(infoText.getText().toString());
                ClipboardUtils.copyToClipboard(v.getContext(), s.toString());
                ToastUtils.showShort("账号信息已复制成功");
            }
        });

        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no FAQ configured the dialog just toasts and stays open; otherwise it opens
                // the FAQ URL and closes.
                FAQ faq = HomePreInfoManager.INSTANCE.getFAQ();
                if (faq == null) {
                    ToastUtils.showShort("教程暂未配置");
                    return;
                }
                int type = faq.FaqUrlJumpType;
                Context context = v.getContext();
                String url = faq.FaqUrl;
                // Jump type 1 opens the URL in the in-app web page; every other value, including
                // 0, goes to openExternalUrl.
                if (type == 1) {
                    PageNavigator.openInnerWeb(context, url, "新手教程", 1);
                } else {
                    PageNavigator.openExternalUrl(context, url);
                }
                dismissDialog();

            }
        });

    }

    private void bindViews() {
        setContentView(R.layout.lol_dialog_account);
        accountText = findViewById(R.id.tv_account_ac);
        passwordText = findViewById(R.id.tv_password_ac);
        infoText = findViewById(R.id.tv_info_ac);
        copyButton = findViewById(R.id.tv_copy_ac);
        closeButton = findViewById(R.id.iv_close_ac);
        faqButton = findViewById(R.id.tv_course_ac);
        rootLayout = findViewById(R.id.lol_ll_root);
    }

    /**
     * Sends the current session token to receiveFirstAccount; a non-null result also marks the
     * first account as received in UserSession before it is shown.
     */
    private void requestAccountByToken() {
        RiotAccountGetRequest riotAccountGetRequest = new RiotAccountGetRequest();
        riotAccountGetRequest.Token = UserSession.getInstance().getToken();

        RiotAccountRepository riotAccountRepository = new RiotAccountRepository();
        riotAccountRepository.receiveFirstAccount(new ResultCallback<RiotAccountSearchInfo>() {
            @Override
            public void onError(int code, String msg) {
                if (dismissed) {
                    return;
                }
                // 401 sends the user to login and closes, and 500 toasts the server message and
                // closes; any other code leaves the dialog open on the error state so reload can
                // retry.
                if (code == 401) {
                    PageNavigator.openLogin(getContext());
                    dismissDialog();
                    return;
                }
                if (code == 500) {
                    ToastUtils.showShort(msg);
                    dismissDialog();
                    return;
                }
                showError();
            }

            @Override
            public void onSuccess(RiotAccountSearchInfo data) {
                if (dismissed) {
                    return;
                }
                // On the token path an empty result is treated as an error that can be retried,
                // unlike the search path, which closes with a toast.
                if (data == null) {
                    showError();
                    return;
                }
                UserSession.getInstance().setFirstAccountReceived(true);
                showAccount(data);
            }
        }, riotAccountGetRequest);
    }


    /**
     * Sends the request given to the constructor; error handling matches the token path, but a
     * null result closes the dialog with a no-account toast instead of showing the retry state.
     */
    private void requestAccountBySearch() {
        RiotAccountRepository riotAccountRepository = new RiotAccountRepository();
        riotAccountRepository.searchAccount(new ResultCallback<RiotAccountSearchInfo>() {
            @Override
            public void onError(int code, String msg) {
                if (dismissed) {
                    return;
                }
                if (code == 401) {
                    PageNavigator.openLogin(getContext());
                    dismissDialog();
                    return;
                }
                if (code == 500) {
                    ToastUtils.showShort(msg);
                    dismissDialog();
                    return;
                }
                showError();
            }

            @Override
            public void onSuccess(RiotAccountSearchInfo data) {
                if (dismissed) {
                    return;
                }
                if (data == null) {
                    ToastUtils.showShort("没有查询到账号");
                    dismissDialog();
                    return;
                }
                showAccount(data);
            }
        }, request);
    }


    public static void show(Context context) {
        DialogManager.INSTANCE.showRiotAccountDialog(context);
    }


    public static void show(Context context, int type, RiotAccountSearchRequest request) {
        DialogManager.INSTANCE.showRiotAccountDialog(context, type, request);
    }

    private void showError() {
        if (loadService != null) {
            loadService.showCallback(ErrorLayout.class);
        }
    }

    /**
     * Fills the three fields that the copy button reads, then replaces the loading or error state
     * with the content.
     */
    private void showAccount(RiotAccountSearchInfo data) {
        accountText.setText(data.AccountName);
        passwordText.setText(data.AccountPassword);
        infoText.setText(data.AccountInfo);
        loadService.showSuccess();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With back press and outside taps disabled, only the close button, the FAQ button and the
        // closing error cases shut it from inside.
        setCancelable(false);
        setupWindow();
        bindViews();
        setupLoader();
        bindListeners();
    }
}
