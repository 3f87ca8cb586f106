/*
 * Chat list item for a health info table update message, where the isLeft flag fixed at
 * construction picks one of two texts. On the left side the text is clickable. Clicking it on a
 * CustomMessage looks up the conversation's user through DoctorAPI, and when a user comes back it
 * opens an activity named by string, passing that user's object id. On the right side the text is
 * static and has no click action.
 */
package com.ralnolio.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.chatkit.R;
import cn.leancloud.chatkit.viewholder.LCIMCommonViewHolder;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.health.app.leancloud.data.api.DoctorAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.ralnolio.message_type.CustomMessage;

import io.reactivex.functions.Consumer;

/**
 * 健康信息表 item
 */
public class LCIMChatItemHealthInfoTableHolder extends LCIMCommonViewHolder {
    private TextView tvHealthRecord;
    /**
     * Set once in the constructor, so a given holder always takes the same bindData branch and
     * never has to clear a click listener.
     */
    private boolean isLeft;

    public LCIMChatItemHealthInfoTableHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, R.layout.lcim_chat_item_health_info_table_layout);
        this.isLeft = isLeft;
        initView();
    }

    private void initView() {
        tvHealthRecord = (TextView) itemView.findViewById(R.id.tvHealthRecord);
    }

    @Override
    public void bindData(Object o) {
        // Each bind sets a new click listener, so the listener always captures the message
        // currently shown.
        final AVIMMessage message = (AVIMMessage) o;

        if (isLeft) {
            tvHealthRecord.setText("该会员更新了他的健康信息表，点击查看>>");
            tvHealthRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (message instanceof CustomMessage) {
                        APIManager.getAPI(DoctorAPI.class)
                                .getYjkUser(message.getConversationId())
                                .subscribe(new Consumer<YjkUserBean>() {
                                    @Override
                                    public void accept(YjkUserBean yjkUserBean) throws Exception {
                                        // A null bean, or one whose isNull() is true, opens
                                        // nothing and shows nothing; only an error from the
                                        // request shows the toast.
                                        if(yjkUserBean != null && !yjkUserBean.isNull()) {
                                            Intent intent = new Intent();
                                            // The activity is named by string rather than by class
                                            // reference, so renaming it is not caught at compile
                                            // time.
                                            intent.setClassName(getContext(), "com.yhealthdoc.ui.activity.UserHealthInfoTableActivity");
                                            intent.putExtra("objectId", yjkUserBean._ref__AVUser.getObjectId());
                                            getContext().startActivity(intent);
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable throwable) throws Exception {
                                        Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
                                    }
                                });


                    }

                }
            });
        }else{
            tvHealthRecord.setText("给医生发送了健康信息表更新");
        }
    }
}
