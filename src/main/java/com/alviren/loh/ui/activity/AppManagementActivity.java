/*
 * Holds two tabs, downloads at page 0 and app management at page 1, in a ViewPager, with two check
 * boxes acting as the tab buttons. Swiping checks the matching box and unchecks the other;
 * checking a box moves to its page, and the two listeners keep exactly one box checked. The Item
 * extra picks the starting page.
 */
package com.alviren.loh.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alviren.loh.ui.activity.base.BaseActivity;
import com.alviren.loh.ui.adapter.FragmentAdapter;
import com.alviren.loh.ui.fragment.AppManagementFragment;
import com.alviren.loh.ui.fragment.DownManagementFragment;
import com.ixridex.hw.R;

import java.util.ArrayList;

/**
 * 下载和应用管理
 */
public class AppManagementActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private ViewPager viewPager;
	private CheckBox downCheckBox,appCheckBox;
	private final ArrayList<Fragment> fragments = new ArrayList<>();

	@Override
	protected void initData() {
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_managment;
	}

	@Override
	protected void initView() {
		int item=getIntent().getIntExtra("Item",0);
		
		viewPager = findViewById(R.id.lol_view_pager);
		downCheckBox = findViewById(R.id.box_down_manage);
        appCheckBox = findViewById(R.id.box_app_manage);

		// Cleared before adding so the list holds just the two pages even if initView runs again.
		fragments.clear();
		fragments.add(new DownManagementFragment());
		fragments.add(new AppManagementFragment());
		
		viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(),
				fragments));
		
		downCheckBox.setOnCheckedChangeListener(this);
        appCheckBox.setOnCheckedChangeListener(this);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				switch (position) {
				case 0:
					downCheckBox.setChecked(true);
                    appCheckBox.setChecked(false);
					break;
				case 1:
                    appCheckBox.setChecked(true);
					downCheckBox.setChecked(false);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});

        findViewById(R.id.lol_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

		// Set after the page listener is registered, so changing to page 1 also updates the boxes.
		viewPager.setCurrentItem(item);
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Each box sets the other to its opposite. Checking the app box moves to page 1 and
		// unchecks the down box; that box's own callback sees false, leaves the page, and sets the
		// app box to true, which is already its state, so the cycle stops.
		switch (view.getId()) {
		case R.id.box_down_manage:
			if (isChecked) {
				viewPager.setCurrentItem(0);
			}
            appCheckBox.setChecked(!isChecked);
			break;
		case R.id.box_app_manage:
			if (isChecked) {
                viewPager.setCurrentItem(1);
			}
            downCheckBox.setChecked(!isChecked);
			break;
		}
	}

}
