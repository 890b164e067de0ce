/*
 * Binds an A–Z sectioned list of AppItem entries to rows that show a name, an icon, a section
 * letter and an apply button. Clicks on the button go to a single listener set with
 * setClickListener. Section data comes from the base adapter's AZItem wrappers, and the letter is
 * visible only on the first item of each section.
 */
package com.alviren.loh.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviren.loh.ui.view.azlist.AZBaseAdapter;
import com.alviren.loh.ui.view.azlist.AZItem;
import com.alviren.loh.vacore.models.AppItem;
import com.ixridex.hw.R;

import java.util.List;

public class AppImportAdapter extends AZBaseAdapter<AppItem, AppImportAdapter.ImportViewHolder> {

    /**
     * Stays null until setClickListener is called, and clicks are ignored while it is null. It is
     * read at click time, so a listener set later also applies to rows that are already bound.
     */
    private OnAppClickListener clickListener;

    public AppImportAdapter(List<AZItem<AppItem>> originItems) {
        super(originItems);
    }

    @NonNull
    @Override
    public ImportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_import_app, parent, false);
        return new ImportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImportViewHolder holder, int position) {
        AZItem<AppItem> item = items.get(position);
        holder.nameView.setText(item.getData().label);
        holder.iconView.setImageDrawable(item.getData().icon);
        // The letter text is set even while the view is hidden, so a recycled row that becomes a
        // section start never shows a stale letter.
        holder.letterView.setVisibility(
                item.isFirstInSection() ? View.VISIBLE : View.GONE);
        holder.letterView.setText(item.getSection());
        // A new listener is attached on every bind and replaces the one from the row's previous
        // item, so a click always reports the item currently bound.
        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAppClick(item.getData());
                }
            }
        });
    }


    public interface OnAppClickListener {
        void onAppClick(AppItem app);
    }

    public void setClickListener(OnAppClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Looks up the four row views once when the row is inflated, so binds do not search the view
     * tree again.
     */
    static class ImportViewHolder extends RecyclerView.ViewHolder {
        TextView letterView, applyButton;
        TextView nameView;
        ImageView iconView;

        ImportViewHolder(View itemView) {
            super(itemView);
            letterView = itemView.findViewById(R.id.tv_import_apply_letter);
            nameView = itemView.findViewById(R.id.tv_import_apply_name);
            applyButton = itemView.findViewById(R.id.tv_import_apply);
            iconView = itemView.findViewById(R.id.iv_import_app_icon);
        }
    }
}
