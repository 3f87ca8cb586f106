/*
 * Shows a single index-screen row with three tap areas, each tied to a fixed zone title. Tapping
 * one fetches the user record through the API manager and, when hosted in MainActivity, either
 * switches to tab 1 or shows a toast, as enterZone describes. The view holder looks up the three
 * tap views in initView, and the adapter wires their listeners on bind.
 */
package com.telrinex.ui.adapter.index;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.utils.vlayout.VLayoutBaseAdapter;
import com.telrinex.utils.vlayout.VLayoutBaseViewHolder;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.widget.MyToast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class ZoneAdapter extends VLayoutBaseAdapter {

    public ZoneAdapter(Context context) {
        // getLayoutHelper is static because an instance method cannot be called inside the
        // argument list of super().
        super(context, getLayoutHelper());
    }

    @Override
    public int getItemCount() {
        // Fixed at one item, the row that holds all three tap areas.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ZoneViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ZoneViewHolder) {
            ZoneViewHolder viewHolder = (ZoneViewHolder) holder;

            // Each bind sets these listeners again, replacing any earlier one. Each listener
            // passes a title that must match the user's group prefecture character for character.
            viewHolder.vClickViewChild.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterZone("儿童会员专区");
                }
            });

            viewHolder.vClickViewChinese.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterZone("中医专区");
                }
            });

            viewHolder.vClickViewFamily.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterZone("成年会员专区");
                }
            });
        }
    }

    /**
     * Only acts when hosted in MainActivity. Moves to tab 1 only for a VIP whose group prefecture
     * equals the tapped title exactly. Another VIP gets a toast. A non-VIP gets no feedback at
     * all. A failed user lookup is told with a toast.
     */
    private void enterZone(String zoneTitle) {
        if (mContext instanceof MainActivity) {
            // The lookup runs again on every tap. Its success consumer does the VIP and prefecture
            // checks, while the error consumer only shows a load-failure toast.
            APIManager.getAPI(UserAPI.class)
                    .getYjkUser(false)
                    .subscribe(new Consumer<YjkUserBean>() {
                        @Override
                        public void accept(YjkUserBean yjkUserBean) throws Exception {
                            if (((MainActivity) mContext).isVIP()) {
                                // String.equals is exact and case-sensitive, so a title with extra
                                // spaces or different wording ends up in the toast branch.
                                if (yjkUserBean.group.getPrefecture().equals(zoneTitle)) {
                                    ((MainActivity) mContext).setTabSelection(1);
                                } else {
                                    new MyToast(mContext).showinfo("您不在此专区，请到您所在专区咨询和建档");
                                }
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

    private static LinearLayoutHelper getLayoutHelper() {
        LinearLayoutHelper layoutHelper = new LinearLayoutHelper();
        // Sets item width to height at 4.1 to 1, so a row 820 px wide is laid out 200 px tall.
        layoutHelper.setAspectRatio(4.1f);
        return layoutHelper;
    }

    private static class ZoneViewHolder extends VLayoutBaseViewHolder {
        /**
         * These stay null until initView runs, and onBindViewHolder calls setOnClickListener on
         * all three.
         */
        public View vClickViewChild, vClickViewChinese, vClickViewFamily;

        ZoneViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_index_zone);
        }

        @Override
        public void initView(View view) {
            vClickViewChild = view.findViewById(R.id.vClickViewChild);
            vClickViewChinese = view.findViewById(R.id.vClickViewChinese);
            vClickViewFamily = view.findViewById(R.id.vClickViewFamily);
        }
    }
}
