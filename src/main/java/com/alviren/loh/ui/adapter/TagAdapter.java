/*
 * Shows a fixed list of tag strings, one text cell per tag, with no tap action. The list given at
 * construction goes straight to the base adapter.
 */
package com.alviren.loh.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.alviren.common.adapter.QuickAdapter;
import com.ixridex.hw.R;

import java.util.List;

public class TagAdapter extends QuickAdapter<String> {

    public TagAdapter(List<String> list) {
        super(list);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_game_detail_tag;
    }

    @Override
    public void convert(VH vh, String tag, int position) {
        ((TextView) vh.getView(R.id.tv_game_detail_tag)).setText(tag);
    }

    @Override
    public void onItemClick(View view, int position, String tag) {

    }
}
