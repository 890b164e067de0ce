/*
 * Shows past search terms as a list, one text row per string, and reports a tap on a row's text to
 * the HistoryClickListener the caller sets. The adapter keeps the same list object it passes to
 * ArrayAdapter. replaceHistory therefore edits that shared list in place and then invalidates the
 * data set, so the row count and getView stay in step. getView reuses row views through a holder
 * stored in each view's tag.
 */
package com.alviren.loh.ui.adapter.search;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixridex.hw.R;

import java.util.List;

public class SearchHistoryAdapter extends ArrayAdapter<String> {
    private HistoryClickListener listener;
    private final Context context;
    private List<String> history;

    public SearchHistoryAdapter(Context context, List<String> history) {
        super(context, R.layout.item_search_history, history);
        this.context = context;
        // This is the same object the superclass counts rows from. It must be mutable, because
        // replaceHistory clears it and refills it.
        this.history = history;
    }

    public void setHistoryClickListener(HistoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * 更换历史搜索记录
     *
     * @param history 搜索记录list
     */
    public void replaceHistory(List<String> history) {
        // If the adapter's own list is passed in, clear empties it before addAll reads it, and the
        // history ends up empty.
        this.history.clear();
        this.history.addAll(history);
        this.notifyDataSetInvalidated();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
            holder.textView = convertView.findViewById(R.id.lol_item_search_history);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was tagged on it when it was first
            // inflated.
            holder = (HistoryViewHolder) convertView.getTag();
        }

        final String item = history.get(position);
        holder.textView.setText(item);
        // A new listener is set on every bind so that the click reports this position's item and
        // not the item of the row this view last showed. The field is read at click time, so a
        // listener set after binding still receives taps.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHistoryClick(item);
                }
            }
        });
        return convertView;
    }

    static class HistoryViewHolder {
        TextView textView;
    }

    public interface HistoryClickListener {
        void onHistoryClick(String item);
    }
}
