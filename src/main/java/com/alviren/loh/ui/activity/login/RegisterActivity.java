package com.alviren.loh.ui.activity.login;

import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.fragment.RegisterFragment;
import com.ixridex.hw.R;

/**
 * Registration and password reset (extra PageNavigator.KEY_LOGIN_TYPE, 1 = reset): the phone and
 * SMS code step (RegisterFragment), then the password step, both in fl_register.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_register) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fl_register, RegisterFragment.newInstance())
                    .commit();
        }
    }

    @Override
    protected void initData() {
    }
}
