/*
 * Gives RecyclerView adapters a shared slot for an item-click listener that subclasses call with
 * the clicked item.
 */
package com.sylavik.games.sdk.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter base holding the one listener that the rows report their clicked item to.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Null until set; a later call replaces it.
     */
    protected OnItemClickListener itemClickListener;

    public void setOnItemSelectedListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Object item);
    }
}
