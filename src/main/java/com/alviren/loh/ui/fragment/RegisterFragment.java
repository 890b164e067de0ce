/*
 * Runs the first step of phone registration or password reset: the user enters a phone number,
 * requests an SMS code and submits it for verification. Clicks call RegisterModel, whose LiveData
 * results reach sendCodeObserver and verifyCodeObserver. A successful send starts a per-second
 * countdown through countdownHandler. A successful verification replaces this fragment with
 * SetPasswordFragment, passing the phone, the code and the login type. The loading dialog shown
 * before each request is dismissed by the matching observer.
 */
package com.alviren.loh.ui.fragment;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviren.data.reponse.VerifyCodeInfo;
import com.alviren.loh.dialog.DialogManager;
import com.alviren.loh.model.RegisterModel;
import com.alviren.loh.ui.fragment.base.BaseFragment;
import com.alviren.loh.util.PageNavigator;
import com.alviren.loh.util.StringUtils;
import com.ixridex.hw.R;

import java.util.Objects;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleText;
    private ImageView closeButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private ImageView clearPhoneButton;
    private TextView errorText;
    private TextView sendCodeButton;
    private TextView nextButton;

    /**
     * Seconds left before the code can be requested again; it counts down from 60 and is reset to
     * 60 when it reaches zero.
     */
    private int countdownSeconds = 60;
    /**
     * Read from the activity intent with a default of 0; 1 selects the forgot-password title, and
     * the value is sent with both SMS requests and to SetPasswordFragment.
     */
    private int loginType;
    /**
     * phoneNumber and verifyCode are captured only when Next passes validation, so goToSetPassword
     * uses the values that were actually submitted for verification.
     */
    private String phoneNumber;
    private String verifyCode;
    RegisterModel registerModel;

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) {
            Objects.requireNonNull(getActivity()).finish();
        } else if (v.getId() == clearPhoneButton.getId()) {
            if (phoneEdit.getText().length() != 0) {
                phoneEdit.setText("");
            }
        } else if (v.getId() == sendCodeButton.getId()) {
            // Checks run in order: an empty phone, then the RegisterModel phone check, then the
            // request; only the request path shows the loading dialog.
            if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
                errorText.setText("手机号不能为空");
            } else if (!registerModel.isValidPhone(phoneEdit.getText().toString())) {
                errorText.setText("请输入正确的手机号码");
            } else {
                registerModel.requestSmsCode(phoneEdit.getText().toString(), loginType);
                DialogManager.INSTANCE.showLoading(getContext());
            }
        } else if (v.getId() == nextButton.getId()) {
            if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
                errorText.setText("请输入手机号码");
            } else if (StringUtils.isEmpty(codeEdit.getText().toString())) {
                errorText.setText("请输入正确的验证码");
            } else if (!codeSent) {
                errorText.setText("请先获取验证码");
            } else {
                verifyCode = codeEdit.getText().toString();
                phoneNumber = phoneEdit.getText().toString();
                registerModel.verifySmsCode(phoneNumber, verifyCode, loginType);
                DialogManager.INSTANCE.showLoading(getContext());
            }
        }
    }

    private void goToSetPassword() {
        // Replaces the fl_register container and adds the transaction to the back stack, so Back
        // returns to this screen.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_register, SetPasswordFragment.newInstance(phoneNumber, verifyCode, loginType), null)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register;
    }

    @Override
    protected void initData() {
        super.initData();
        loginType = getActivity().getIntent().getIntExtra(PageNavigator.KEY_LOGIN_TYPE, 0);
        if (loginType == 1) {
            titleText.setText("忘记密码");

        } else {
            titleText.setText("新用户注册");
        }

        // The null check keeps an existing model if initData runs again.
        if (this.registerModel == null) {
            this.registerModel = ViewModelProviders.of(this).get(RegisterModel.class);
        }
        this.registerModel.getSmsResult().observe(this, this.sendCodeObserver);
        this.registerModel.getVerifyCodeInfo().observe(this, this.verifyCodeObserver);
    }


    @Override
    protected void initView(View view) {
        super.initView(view);
        titleText = view.findViewById(R.id.tv_title_re);
        closeButton = view.findViewById(R.id.iv_close_re);
        phoneEdit = view.findViewById(R.id.et_phone_re);
        codeEdit = view.findViewById(R.id.et_code_re);
        clearPhoneButton = view.findViewById(R.id.iv_delete_re);
        errorText = view.findViewById(R.id.tv_error_re);
        sendCodeButton = view.findViewById(R.id.tv_sendcode_re);
        nextButton = view.findViewById(R.id.tv_next_re);

        sendCodeButton.setText("获取验证码");
        errorText.setText("");
    }

    /**
     * Each message with what 1 is one tick. From 60, the first tick shows 59 and schedules the
     * next one; the tick that reaches 0 resets the count to 60, re-enables the button and clears
     * the error text, ending the chain after 60 ticks.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                countdownSeconds--;
                if (countdownSeconds == 0) {
                    countdownSeconds = 60;
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText("重新获取");
                    errorText.setText("");
                } else {
                    sendCodeButton.setText(countdownSeconds + "秒后重新获取");
                    countdownHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set after the first successful send and never cleared, so a later failed send does not block
     * Next.
     */
    boolean codeSent = false;

    private Observer<String> sendCodeObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String msg) {
            DialogManager.INSTANCE.dismissLoading();
            // The dialog is dismissed first so it closes on every result; an empty message is
            // ignored.
            if (StringUtils.isEmpty(msg)) {
                return;
            }
            // The string 1 marks success; any other text is shown as the error message.
            if (msg.equals("1")) {
                codeSent = true;
                // Disabling the button stops repeated taps from starting a second countdown chain.
                sendCodeButton.setEnabled(false);
                errorText.setText("验证码获取成功");
                sendCodeButton.setText(countdownSeconds + "秒后重新获取");
                countdownHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                errorText.setText(msg);
            }
        }
    };

    private Observer<VerifyCodeInfo> verifyCodeObserver = new Observer<VerifyCodeInfo>() {
        @Override
        public void onChanged(@Nullable VerifyCodeInfo info) {
            DialogManager.INSTANCE.dismissLoading();
            // A null result only closes the dialog; Status true moves to the password step, while
            // false shows an error and keeps the user here.
            if (info == null) {
                return;
            }
            if (info.Status) {
                goToSetPassword();
            } else {
                errorText.setText("验证码不可用");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed so the handler does not touch views after the fragment is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void setListener() {
        super.setListener();
        closeButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
    }
}
