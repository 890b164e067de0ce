/*
 * Lets the user enter a phone number to search for an account. Views are found first, then the
 * model is obtained and the close and search clicks are wired. The input field and the model are
 * package-visible so that PhoneSearchClickListener can read them.
 */
package com.alviren.loh.ui.activity;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviren.loh.model.RiotAccountModel;
import com.alviren.loh.ui.activity.base.BaseActivity;
import com.gyf.barlibrary.ImmersionBar;
import com.ixridex.hw.R;

public class PhoneSearchActivity extends BaseActivity {

    EditText phoneEditText;
    private TextView searchButton;
    private ImageView closeButton;
    private TextView noDataText;
    RiotAccountModel model;


    @Override
    public void initBeforeCreate(Bundle savedInstanceState) {
        super.initBeforeCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(com.alviren.yl.R.color.white)
                .fullScreen(false)
                .statusBarDarkFont(true)
                .init();
    }

    @Override
    protected void initData() {
        // Reuses a model that is already assigned instead of fetching it again.
        if (model == null) {
            model = ViewModelProviders.of(this).get(RiotAccountModel.class);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The search handling lives in a separate listener that reads this activity's fields.
        searchButton.setOnClickListener(new PhoneSearchClickListener(this));
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_search_phone;
    }

    @Override
    protected void initView() {
        phoneEditText = findViewById(R.id.et_phone_search);
        searchButton = findViewById(R.id.tv_search_sh);
        closeButton = findViewById(R.id.iv_close_search);
        noDataText = findViewById(R.id.tv_nodata_search);
    }

}
