/*
 * Base for list adapters that keep a typed item list and hand each row's layout and binding to a
 * ViewHolder made by the subclass. getView inflates a new row only when no recycled view is given,
 * stores the holder in the view's tag and binds the item at that position. The selected position
 * drives both the holder's highlight hook and the row's selected state, and changing it redraws
 * the list.
 */
package com.dallevan.dc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * -1 marks no selection, since row positions start at 0.
     */
    private int selectedPosition = -1;
    private int pendingPosition = -1;

    protected Context context;
    private List<T> items;

    BaseListAdapter(Activity context) {
        this.context = context;
        items = new ArrayList<>();
    }

    BaseListAdapter(Activity context, List<T> items) {
        this.context = context;
        // A null list becomes an empty one; a non-null list is kept, not copied, so outside
        // changes show after the next notify.
        this.items = items == null ? new ArrayList<T>() : items;
    }


    BaseListAdapter(Activity context, T[] objects) {
        this.context = context;
        items = new ArrayList<>();
        // A null array makes Collections.addAll throw a NullPointerException.
        Collections.addAll(items, objects);
    }

    protected abstract ViewHolder<T> createViewHolder();

    /**
     * set selected position
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * set items datas
     */
    public void setItems(List<T> items) {
        // Stores the list as given, null included, and does not redraw; updateItems adds the
        // redraw.
        this.items = items;
    }

    /**
     * update Items data
     */
    public void updateItems(List<T> items) {
        setItems(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves.
        return position;
    }


    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder<T> holder;
        View view;

        // initView runs once per inflated view; bindData runs on every call, including for
        // recycled views.
        if (contentView == null) {
            holder = createViewHolder();
            view = View.inflate(context, holder.getLayoutId(), null);
            view.setTag(holder);
            holder.initView(view);
        } else {
            view = contentView;
            holder = (ViewHolder<T>) view.getTag();
        }

        // position and count are set before bindData so the holder can read them while binding.
        holder.position = position;
        holder.count = items.size();

        holder.bindData(view, items.get(position));
        // Runs after bindData, so a subclass's highlight can override what binding set.
        holder.highlight(items.get(position), view, selectedPosition);
        view.setSelected(selectedPosition == position);
        return view;
    }

    public static abstract class ViewHolder<T> {
        private int position, count;

        public abstract int getLayoutId();

        public abstract void initView(View contentView);

        public abstract void bindData(View view, T item);

        public void highlight(T item, View view, int selectedPosition) {

        }

        public int getPosition() {
            return position;
        }
    }
}
