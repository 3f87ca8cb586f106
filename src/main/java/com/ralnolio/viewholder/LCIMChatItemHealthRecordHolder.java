/*
 * Chat list item for a health record upload message. As in the health info table item, isLeft
 * decides whether the text is a clickable prompt or a static note. Here a click on a CustomMessage
 * opens the record screen directly, with no network request. It passes the conversation id and the
 * document id read from the message attributes.
 */
package com.ralnolio.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leancloud.chatkit.R;
import cn.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.ralnolio.message_type.CustomMessage;

import java.util.Map;

/**
 * 健康档案 item
 */
public class LCIMChatItemHealthRecordHolder extends LCIMCommonViewHolder {
    private TextView tvHealthRecord;
    private boolean isLeft;

    public LCIMChatItemHealthRecordHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, R.layout.lcim_chat_item_health_record_layout);
        this.isLeft = isLeft;
        initView();
    }

    private void initView() {
        tvHealthRecord = (TextView) itemView.findViewById(R.id.tvHealthRecord);
    }

    @Override
    public void bindData(Object o) {
        final AVIMMessage message = (AVIMMessage) o;

        if (isLeft) {
            tvHealthRecord.setText("该会员上传了一条医疗档案，点击查看>>");
            tvHealthRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message instanceof CustomMessage) {
                        CustomMessage cm = (CustomMessage) message;
                        Map<String, Object> map = cm.getAttrs();
                        String documentObjectId = "";
                        // A missing documentObjectId key leaves the id empty; a value that is not
                        // a String makes the cast throw ClassCastException.
                        if (map.containsKey("documentObjectId")) {
                            documentObjectId = (String) map.get("documentObjectId");
                        }
                        Intent intent = new Intent();
                        intent.setClassName(getContext(), "com.yhealthdoc.ui.activity.UserRecordInfoActivity");
                        // The same conversation id is sent under two extra keys, p_cid and
                        // paramConversationId.
                        intent.putExtra("p_cid",message.getConversationId());
                        intent.putExtra("paramConversationId",message.getConversationId());
                        intent.putExtra("documentObjectId",documentObjectId);
                        getContext().startActivity(intent);

                    }

                }
            });
        }else{
            tvHealthRecord.setText("给医生发送了健康档案");
        }




    }
}
