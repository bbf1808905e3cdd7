/*
 * RecyclerView adapter that shows a list of strings, one per row, each in the text view of an
 * inflated item layout. The framework callbacks onCreateViewHolder and onBindViewHolder forward to
 * typed helpers, and a null list yields zero rows.
 */
package com.dallevan.dc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevan.dc.R;

import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;

    public TextListAdapter(Context context,List<String> items) {
        this.context = context;
        // Kept as given, not copied; callers must notify the adapter after changing it.
        this.items = items;
    }

    public TextViewHolder createTextViewHolder(ViewGroup root, int viewType) {
        // Passing the parent with attach set to false applies its layout params and leaves
        // attaching to RecyclerView.
        View contentView = LayoutInflater.from(context).inflate(R.layout.ac_item_textview, root, false);
        return new TextViewHolder(contentView);
    }

    public void bindViewHolder(TextViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return null != items ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only TextViewHolder instances.
        TextViewHolder viewHolder = (TextViewHolder) holder;
        bindViewHolder(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTextViewHolder(parent, viewType);
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tvChar);
        }
    }
}
