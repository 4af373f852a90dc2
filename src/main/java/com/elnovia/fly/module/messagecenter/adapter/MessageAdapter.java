/*
 * Binds each MessageItemInfo in the message-center list to its row layout, filling the title,
 * formatted creation time and content views. CommonAdapter supplies the view holder and calls
 * convert once per row position.
 */
package com.elnovia.fly.module.messagecenter.adapter;

import android.content.Context;

import com.elnovia.fly.R;
import com.elnovia.fly.base.adapter.CommonAdapter;
import com.elnovia.fly.base.adapter.CommonViewHolder;
import com.elnovia.fly.model.MessageItemInfo;
import com.elnovia.fly.util.ToastUtil;

import java.util.List;

/**
 * 消息中心适配器
 */

public class MessageAdapter extends CommonAdapter<MessageItemInfo> {

    public MessageAdapter(Context context, List<MessageItemInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, MessageItemInfo info, int position) {
        holder.setText(R.id.tv_title, info.getTitle());
        holder.setText(R.id.tv_time, ToastUtil.formatTime(info.getCreateTime()));
        holder.setText(R.id.tv_content,info.getContent());
    }
}
