/*
 * Generic BaseAdapter base that holds the item list and an inflater built from the context. Every
 * mutator that changes the list notifies observers, so bound views redraw. Subclasses supply
 * getView.
 */
package com.lanbera.smartpower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class IBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;
    protected LayoutInflater inflater;
    protected IAdapterItemClickCallback itemClickCallback;

    public IBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public IBaseAdapter(Context context, List<T> data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(this.context);
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * The list is created on the first add when none was supplied, so adapters built with the
     * context-only constructor report a count of 0 until then.
     */
    public void add(T t) {
        if (data == null) {
            data = new ArrayList<T>();
        }
        data.add(t);

        notifyDataSetChanged();
    }

    /**
     * data.add(n, t) throws IndexOutOfBoundsException when n is negative or greater than the
     * current size.
     */
    public void add(int n, T t) {
        if (data == null) {
            data = new ArrayList<T>();
        }
        data.add(n, t);
        notifyDataSetChanged();
    }

    public void remove(int n) {
        // An index at or past the end is ignored without notifying. A negative n passes this check
        // and reaches List.remove, which throws.
        if (data != null && data.size() > n) {
            data.remove(n);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (data != null) {
            data.clear();
            notifyDataSetChanged();
        }
    }

    public void setItemClickCallback(IAdapterItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null instead of throwing for any position outside 0 to size-1, so callers must
        // handle null.
        if (data != null && position >= 0 && data.size() > position) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Subclasses override this; the base returns whatever recycled view was passed in.
        return convertView;
    }
}
