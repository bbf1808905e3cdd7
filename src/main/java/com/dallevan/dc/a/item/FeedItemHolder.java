/*
 * Binds one feedback entry: an optional picture, a relative timestamp, the user's text and an
 * optional reply. The Context passed to the constructor is what Glide uses to load the picture.
 * The picture and reply views are shown or hidden for each entry, depending on whether the bean
 * has a picture key and reply text.
 */
package com.dallevan.dc.a.item;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallevan.dc.R;
import com.dallevan.dc.adapter.BaseListAdapter;
import com.dallevan.dc.beans.FeedBack;
import com.dallevan.dc.util.DateUtils;

public class FeedItemHolder extends BaseListAdapter.ViewHolder<FeedBack> {
    private ImageView picView;
    private TextView dateView;
    private TextView contentView;
    private TextView replyView;
    private Context context;

    public FeedItemHolder(Context context) {
        this.context = context;
    }

    /**
     * Puts a blue label in front of the reply. The result goes through Html.fromHtml, so any
     * markup inside the reply text is interpreted as well.
     */
    private String buildReplyHtml(String original) {
        StringBuilder sb = new StringBuilder();
        sb.append("<font color=\"#0096ff\">").append("系统回复：")
                .append("</font>").append(original);
        return sb.toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_item_feed;
    }

    @Override
    public void initView(View convertView) {
        picView = (ImageView) convertView.findViewById(R.id.ivPic);
        dateView = (TextView) convertView.findViewById(R.id.tvCurDate);
        contentView = (TextView) convertView.findViewById(R.id.tvContent);
        replyView = (TextView) convertView.findViewById(R.id.tvReply);
    }

    @Override
    public void bindData(View convertView, FeedBack model) {
        // Visibility is set in both branches because the row view may be reused for an entry with
        // or without a picture.
        if (DateUtils.isNotEmpty(model.getPicKey())) {
            picView.setVisibility(View.VISIBLE);
            // Glide shows a placeholder while loading and an error image if loading fails, and
            // center-crops the picture to fit the view.
            Glide.with(context).load(model.getPicKey())
                    .placeholder(R.drawable.default_pic)
                    .error(R.drawable.default_error)
                    .centerCrop().into(picView);

        } else {
            picView.setVisibility(View.GONE);
        }
        dateView.setText(DateUtils.formatRelativeDateTime(model.getCreateTime()));
        contentView.setText(model.getFcontent());
        // As with the picture, the reply view is hidden again when there is no reply, so a reused
        // row never shows an old reply.
        if (DateUtils.isNotEmpty(model.getRcontent())) {
            replyView.setVisibility(View.VISIBLE);
            replyView.setText(Html.fromHtml(buildReplyHtml(model.getRcontent())));
        } else {
            replyView.setVisibility(View.GONE);
        }
    }
}
