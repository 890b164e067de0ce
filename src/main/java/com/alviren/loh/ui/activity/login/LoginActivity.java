/*
 * Login screen. initView binds the fields, LoginBaseActivity then wires every clickable view to
 * onClick, and initData clears the stored session and starts observing the view model's user-info
 * list. A tap on the login button checks that phone and password are non-empty, asks the view
 * model to log in and shows the loading dialog. When the observed list becomes non-empty, the
 * dialog is dismissed and the screen closes. When it is empty or null, an error callback is
 * installed that dismisses the dialog and shows the message under the form.
 */
package com.alviren.loh.ui.activity.login;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.store.UserSession;

import com.alviren.data.reponse.UserInfo;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.model.LoginViewModel;
import com.alviren.loh.ui.activity.base.LoginBaseActivity;
import com.alviren.loh.util.PageNavigator;
import com.alviren.loh.util.StringUtils;
import com.ixridex.hw.R;

import java.util.List;

public class LoginActivity extends LoginBaseActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView errorText;
    private TextView loginButton;
    private ImageView clearButton;
    private TextView registerText;
    private TextView forgetPwdText;
    private TextView privacyText;
    private TextView dealText;
    /**
     * Obtained in initData through ViewModelProviders, which scopes it to this activity.
     */
    LoginViewModel viewModel;
    private Observer<List<UserInfo>> loginObserver = new Observer<List<UserInfo>>() {
        @Override
        public void onChanged(@Nullable List<UserInfo> userInfos) {
            // A non-empty list is taken as a finished login.
            if (userInfos != null && userInfos.size() != 0) {
                // 已经登录过了
                DialogManager.INSTANCE.dismissLoading();
                LoginActivity.this.finish();
            } else {
                // 没有登录过
                viewModel.setCallback(new LoginViewModel.LoginCallback() {
                    @Override
                    public void onError(String errorMsg) {
                        DialogManager.INSTANCE.dismissLoading();
                        // The view model's no-network marker becomes a readable message; any other
                        // text is shown as is.
                        if (errorMsg.equals("no_wifi")) {
                            errorText.setText("请检查网络");
                        } else {
                            errorText.setText(errorMsg);
                        }
                    }
                });
            }
        }
    };

    @Override
    public void initListeners() {
        // Called by LoginBaseActivity after onCreate, when initView has already bound these views.
        loginButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        dealText.setOnClickListener(this);
    }



    @Override
    protected void initData() {
        // The session is cleared each time this screen is created, before the observer is
        // attached.
        UserSession.getInstance().clearSession();
        if (viewModel==null){
            viewModel= ViewModelProviders.of(this).get(LoginViewModel.class);
        }
        // Observing with the activity as owner ties delivery to its lifecycle.
        viewModel.getUserInfoList().observe(this,loginObserver);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        phoneInput = findViewById(R.id.et_phone);
        passwordInput = findViewById(R.id.et_password);
        errorText = findViewById(R.id.tv_error);
        loginButton = findViewById(R.id.tv_login);
        clearButton = findViewById(R.id.iv_delete);
        forgetPwdText = findViewById(R.id.tv_forgetpwd);
        registerText = findViewById(R.id.tv_registe_login);
        privacyText = findViewById(R.id.tv_private_login);
        dealText  = findViewById(R.id.tv_deal_login);
        errorText.setText("");
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Phone is checked before password, so with both empty only the phone message appears.
        // Each failed check returns early and leaves the loading dialog hidden.
        if (id == loginButton.getId()) {
            if (StringUtils.isEmpty(phoneInput.getText().toString())) {
                errorText.setText("请输入正确的手机或用户名！");
                return;
            } else if (StringUtils.isEmpty(passwordInput.getText().toString())) {
                errorText.setText("请输入密码！");
                return;
            } else {
                // 登录
                viewModel.login(phoneInput.getText().toString(), passwordInput.getText().toString());
                // Dismissed later by the observer's error callback, by a non-empty user list, or
                // by LoginBaseActivity.onDestroy.
                DialogManager.INSTANCE.showLoading(this);
            }

        } else if (id == clearButton.getId()) {
            // Clears only the phone field; the password is kept.
            if (phoneInput.getText().length() != 0) {
                phoneInput.setText("");
            }
        } else if (id == registerText.getId()) {
            // 注册
            PageNavigator.openRegister(this, 2);
        } else if (id == forgetPwdText.getId()) {
            // 忘记密码
             PageNavigator.openRegister(this, 1);
        } else if (id == privacyText.getId()) {
            // 用户协议
            String url = "http://app.example/App/AppDisclaimer?tdsourcetag";
            // Both legal pages open in the in-app web view with the same final argument and differ
            // only in address and title.
            PageNavigator.openInnerWeb(this, url, "用户协议", 2);
        } else if (id == dealText.getId()) {
            // 隐私条款
            String url = "http://app.example/app/AgreeMent/PrivacyAgreement";
            PageNavigator.openInnerWeb(this, url, "隐私条款", 2);
        }
    }

}
