/*
 * Adds a single appointment entry tile to the index list. A tap checks the login state first: with
 * no current AVUser it offers a login dialog, and otherwise it fetches the YjkUser. If the user's
 * validity check passes, the appointment screen opens; if not, a card-continuation dialog is
 * shown, and a failed fetch shows a toast. Every tap needs an Activity context, because the dialog
 * builder takes one.
 */
package com.telrinex.ui.adapter.index;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.avos.avoscloud.AVUser;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.ui.activity.AppointmentActivity;
import com.telrinex.utils.vlayout.VLayoutBaseAdapter;
import com.telrinex.utils.vlayout.VLayoutBaseViewHolder;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.widget.CreateDialog;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.MyToast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class AppointmentAdapter extends VLayoutBaseAdapter {
    /**
     * Holds the dialog in a field so that the dialog's own button listeners, created before it is
     * returned, can dismiss it.
     */
    private MDialog md;
    public AppointmentAdapter(Context context) {
        // A SingleLayoutHelper fits the adapter's one-item count.
        super(context, new SingleLayoutHelper());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AppointmentViewHolder(viewGroup);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof AppointmentViewHolder) {
            ((AppointmentViewHolder) viewHolder).vClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the context is not an Activity, the tap does nothing at all, because no
                    // dialog can be attached.
                    if (mContext instanceof Activity) {
                        if (AVUser.getCurrentUser() == null) {
                            // Each tap while logged out builds a new dialog and overwrites md, and
                            // the buttons dismiss whichever dialog md points to when they are
                            // clicked.
                            md= CreateDialog.alertDialog((Activity) mContext, "您还未登录", "登录", "再看看",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent=new Intent(mContext, LoginActivity.class);
                                            // Starts LoginActivity from the adapter's context,
                                            // then dismisses the prompt.
                                            mContext.startActivity(intent);
                                            md.dismiss();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                           md.dismiss();
                                        }
                                    });
                        } else {
                            // getYjkUser is called with true here, whereas the health record
                            // header calls it with false.
                            APIManager.getAPI(UserAPI.class).getYjkUser(true).subscribe(new Consumer<YjkUserBean>() {
                                @Override
                                public void accept(YjkUserBean yjkUserBean) throws Exception {
                                    // isInValidTime decides the branch: true opens
                                    // AppointmentActivity, and false shows the continuation
                                    // dialog.
                                    if(yjkUserBean.isInValidTime()) {
                                        AppointmentActivity.start(mContext);
                                    }else {
                                        // The dialog's only handler dismisses it, so the user goes
                                        // no further.
                                        CreateDialog.continuationCard(mContext, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(@NonNull Throwable throwable) throws Exception {
                                    new MyToast(mContext).showinfo("加载失败");
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Always exactly one tile.
        return 1;
    }

    /**
     * Only the clickable overlay is kept, because the tile has no per-bind content.
     */
    private static class AppointmentViewHolder extends VLayoutBaseViewHolder {
        public AppointmentViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_index_appointment);
        }

        public View vClickView;

        @Override
        public void initView(View itemView) {
            vClickView = itemView.findViewById(R.id.vClickView);
        }
    }
}
