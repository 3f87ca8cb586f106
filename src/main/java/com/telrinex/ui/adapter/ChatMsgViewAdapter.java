package com.telrinex.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Chat lines: received ones on the left, sent ones on the right.
 */
public class ChatMsgViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ChatMsgEntity> mData;

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        ChatMsgEntity entity = mData.get(position);
        tv.setGravity(entity.getMsgType() ? Gravity.START : Gravity.END);
        tv.setPadding(24, 12, 24, 12);
        tv.setText(entity.getName() + "  " + entity.getDate() + "\n" + entity.getMessage());
        return tv;
    }
}
