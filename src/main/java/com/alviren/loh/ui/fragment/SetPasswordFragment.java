/*
 * Lets the user enter and confirm a password for the phone number and code passed in as arguments,
 * then submits it through RegisterModel. BaseFragment's onViewCreated calls initView, initData and
 * setListener in that order, so the views and both view models exist before the click handlers use
 * them. The register result arrives as a status string on statusObserver. On success it either
 * finishes after a password change or logs in with the same phone and password, depending on mode.
 * The login's user list then arrives on userListObserver. A loading dialog stays up from submit
 * until one of the two observers dismisses it.
 */
package com.alviren.loh.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.alviren.data.reponse.UserInfo;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.model.LoginViewModel;
import com.alviren.loh.model.RegisterModel;
import com.alviren.loh.ui.fragment.base.BaseFragment;
import com.alviren.loh.util.PageNavigator;
import com.alviren.loh.util.StringUtils;
import com.ixridex.hw.R;

import java.util.List;

public class SetPasswordFragment extends BaseFragment {

    private EditText passwordEdit;
    private EditText passwordAgainEdit;
    private ImageView closeImage;
    private TextView tvComplete;
    private TextView tvError;
    private RegisterModel registerModel;
    private LoginViewModel loginViewModel;
    private String phone;
    private String code;
    /**
     * Any value other than 1 takes the register-then-login path in statusObserver.
     */
    private int mode;

    /**
     * Puts phone, code and mode into the arguments bundle, which initData reads back after the
     * view is created; arguments, unlike plain fields, are kept when the fragment is recreated.
     */
    public static SetPasswordFragment newInstance(String phone, String code, int mode) {
        SetPasswordFragment fragment = new SetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PageNavigator.KEY_LOGIN_PHONE, phone);
        bundle.putString(PageNavigator.KEY_LOGIN_CODE, code);
        bundle.putInt(PageNavigator.KEY_PASSWORD_CODE, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setpassword;
    }

    @Override
    protected void initData() {
        super.initData();
        if (getArguments() != null) {
            phone = getArguments().getString(PageNavigator.KEY_LOGIN_PHONE);
            code = getArguments().getString(PageNavigator.KEY_LOGIN_CODE);
            mode = getArguments().getInt(PageNavigator.KEY_PASSWORD_CODE);
        }
        // Both view models are scoped to this fragment, and the two observers below share them.
        if (registerModel == null) {
            registerModel = ViewModelProviders.of(this).get(RegisterModel.class);
        }
        if (loginViewModel == null) {
            loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
        }
        // With the fragment as lifecycle owner, LiveData delivers changes only while it is at
        // least started and drops the observers when it is destroyed.
        registerModel.getRegisterResult().observe(this, statusObserver);
        loginViewModel.getUserInfoList().observe(this, userListObserver);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        tvError = view.findViewById(R.id.tv_error_sp);
        tvComplete = view.findViewById(R.id.tv_complete_sp);
        passwordEdit = view.findViewById(R.id.et_password_sp);
        passwordAgainEdit = view.findViewById(R.id.et_password_agin_sp);
        closeImage = view.findViewById(R.id.iv_close_sp);
        // Clears the error line so a freshly created view shows no message.
        tvError.setText("");
    }

    @Override
    protected void setListener() {
        super.setListener();
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: empty first field, empty
                // second field, mismatch, then length. For example, "abc" typed twice passes the
                // first three checks and fails the 6 to 12 length rule.
                String p1 = passwordEdit.getText().toString();
                String p2 = passwordAgainEdit.getText().toString();
                if (StringUtils.isEmpty(p1)) {
                    tvError.setText("密码不能为空");
                    return;
                }
                if (StringUtils.isEmpty(p2)) {
                    tvError.setText("请再次输入密码");
                    return;
                }
                if (!p1.equals(p2)) {
                    tvError.setText("密码不一致");
                    return;
                }

                if (!StringUtils.isEmpty(p1) && !StringUtils.isEmpty(p2)) {
                    if (p1.length() < 6 || p1.length() > 12) {
                        tvError.setText("密码长度在6至12个字符之间");
                        return;
                    }
                }
                // Submits with the phone and code from the arguments; the loading dialog shown
                // next is dismissed later by statusObserver or userListObserver.
                registerModel.register(phone, p1, code, mode);
                DialogManager.INSTANCE.showLoading(getContext());
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only pops the back stack, returning to the previous fragment without
                // submitting anything.
                getFragmentManager().popBackStack();
            }
        });
    }


    private Observer<String> statusObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String status) {
            // Empty statuses are ignored, "1" means success, and any other non-empty value is
            // shown as the error text.
            if (!StringUtils.isEmpty(status)) {
                if (status.equals("1")) {
                    // mode 1: changing the password of an existing account
                    if (mode == 1) {
                        DialogManager.INSTANCE.dismissLoading();
                        ToastUtils.showLong("密码修改成功");
                        PageNavigator.onPasswordChanged(getContext());
                        getActivity().finish();
                    } else {
                        ToastUtils.showShort("注册成功，正在登录");
                        // Logs in with the phone from the arguments and the password still in the
                        // field; the loading dialog stays up until userListObserver receives the
                        // result.
                        loginViewModel.login(phone, passwordEdit.getText().toString());
                    }
                } else {
                    DialogManager.INSTANCE.dismissLoading();
                    tvError.setText(status);
                }
            }
        }
    };

    private Observer<List<UserInfo>> userListObserver = new Observer<List<UserInfo>>() {

        @Override
        public void onChanged(@Nullable List<UserInfo> userInfos) {
            // A null or empty list installs a login callback that writes later login errors into
            // the error line, so the user stays on this page.
            DialogManager.INSTANCE.dismissLoading();
            if (userInfos == null || userInfos.size() == 0) {
                loginViewModel.setCallback(new LoginViewModel.LoginCallback() {
                    @Override
                    public void onError(String msg) {
                        tvError.setText(msg);
                    }
                });
            } else {
                // A non-empty list counts as a completed login, so the host activity is closed
                // after navigating.
                PageNavigator.onLoggedIn(getActivity());
                getActivity().finish();
            }
        }
    };
}
