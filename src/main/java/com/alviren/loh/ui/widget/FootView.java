/*
 * A footer inflated from view_foot_lol that shows exactly one of two labels, chosen by the type
 * passed to the constructor: type 1 shows the first label, any other value shows the second.
 * Clicking the first label opens the all-games page through PageNavigator.
 */
package com.alviren.loh.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alviren.loh.util.PageNavigator;
import com.ixridex.hw.R;

/**
 * Footer that shows one of two labels depending on its type.
 */
public class FootView extends RelativeLayout {

    private TextView typeOneView;
    private int type;

    public FootView(Context context,int type) {
        super(context);
        this.type = type;
        // Order matters: bindClick uses typeOneView, which only exists once initView has inflated
        // the layout.
        initView();
        initData();
        bindClick();
    }

    private void initData() {
    }
    private void bindClick(){
        typeOneView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments 1, "" and null are passed through unchanged, and PageNavigator
                // gives them their meaning.
                PageNavigator.openAllGame(getContext(),1,"",null);
            }
        });
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_foot_lol, this, true);
        typeOneView = findViewById(R.id.type_1);
        TextView typeTwoView = findViewById(R.id.type_2);
        // Show the label for the current type and hide the other one
        if(type==1){
            typeOneView.setVisibility(VISIBLE);
        }else {
            typeTwoView.setVisibility(VISIBLE);
            // Reassigning the variable lets the single GONE call below hide the first label
            // whenever the second is shown.
            typeTwoView = typeOneView;
        }
           typeTwoView.setVisibility(GONE);
    }
}
