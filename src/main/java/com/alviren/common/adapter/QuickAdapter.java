package com.alviren.common.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter base: one layout id per view type, rows filled by {@link #convert}.
 * A tap on a row calls {@link #onItemClick(View, int, Object)} and then the
 * {@link ItemClickListener} if one is set; a long press goes to the
 * {@link OnItemLongClickListener} (the launcher grid's manage popup).
 */
public abstract class QuickAdapter<T> extends RecyclerView.Adapter<QuickAdapter.VH> {

    private List<T> data;
    private ItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public QuickAdapter() {
        this(null);
    }

    public QuickAdapter(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract int getLayoutId(int viewType);

    public abstract void convert(VH vh, T data, int position);

    /**
     * Partial rebind for a non-empty payload list; a full rebind goes to {@link #convert}.
     */
    public void convertWithPayloads(VH vh, T data, int position, List<Object> payloads) {
    }

    public void onItemClick(View view, int position, T data) {
    }

    /**
     * Keeps the given list itself (not a copy) and redraws.
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        if (position < 0 || position >= data.size()) {
            return null;
        }
        return data.get(position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        final VH vh = new VH(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = vh.getItemPosition();
                T item = getItem(position);
                if (item == null) {
                    return;
                }
                onItemClick(v, position, item);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = vh.getItemPosition();
                if (itemLongClickListener == null || getItem(position) == null) {
                    return false;
                }
                itemLongClickListener.onItemLongClick(v, position);
                return true;
            }
        });
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        int adapterPosition = vh.getAdapterPosition();
        vh.offset = adapterPosition == RecyclerView.NO_POSITION ? 0 : adapterPosition - position;
        convert(vh, getItem(position), position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(vh, position);
        } else {
            convertWithPayloads(vh, getItem(position), position, payloads);
        }
    }

    /**
     * Row holder that caches the views it has looked up.
     */
    public static class VH extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();
        /** Rows placed before this adapter's own (headers of a wrapping adapter). */
        private int offset;

        public VH(View itemView) {
            super(itemView);
        }

        /** Position in this adapter's data, also when another adapter wraps this one. */
        public int getItemPosition() {
            int adapterPosition = getAdapterPosition();
            return adapterPosition == RecyclerView.NO_POSITION ? adapterPosition : adapterPosition - offset;
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
