/*
 * Serves RecyclerView adapters whose rows are AZItem entries grouped by a section string. It
 * provides the section lookups that AZTitleDecoration uses to find header rows and the next
 * section. Items with the same section are expected to be contiguous, because every lookup
 * compares neighbouring or forward rows. Each section must be non-null, since equals is called on
 * it.
 */
package com.alviren.loh.ui.view.azlist;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 当实现的列表是按照字母分组时可以让你的 RecyclerView.Adapter 继承该类
 */
public abstract class AZBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected List<AZItem<T>> items;

    public AZBaseAdapter(List<AZItem<T>> items) {
        // Only the constructor replaces null with an empty list. setItems stores null as given,
        // which getItemCount reports as zero.
        this.items = items==null?new ArrayList<>():items;
    }

    public List<AZItem<T>> getItems() {
        return items;
    }

    /**
     * 获取下一个字母的处在整个列表中的位置，没有则返回 -1
     */
    public int getNextSectionPosition(int currentPosition) {
        // The scan starts one past currentPosition and stops at the first differing section. For
        // sections [A, A, B], position 0 gives 2, and position 2 gives -1.
        if (items!=null && !items.isEmpty()){
            int ret = -1;
            if (items.size()>currentPosition+1){
                for (int i=currentPosition+1;i<items.size();i++){
                    if (!items.get(currentPosition).getSection().equals(items.get(i).getSection())){
                        ret = i;
                        break;
                    }
                }
            }
            return ret;
        }
        return -1;
    }

    /** 获取某个  position 的 title */
    public String getTitle(int position) {
        if (items!=null && !items.isEmpty()) {
            // position must be within the list bounds. Only an empty or null list returns null.
            return items.get(position).getSection();
        }
        return null;
    }

    public int getPositionForTitle(String title) {
        if (items!=null && !items.isEmpty()){
            // Returns the first matching index, which is the section's header row when sections
            // are contiguous, or -1 if no row has that title.
            for (int i=0;i<items.size();i++){
                if (items.get(i).getSection().equals(title)){
                    return i;
                }
            }
        }
        return -1;
    }

    public void setItems(List<AZItem<T>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }
}
