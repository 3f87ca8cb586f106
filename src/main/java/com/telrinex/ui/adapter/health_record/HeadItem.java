/*
 * Binds a health-record header row that shows the user's age, name, gender, card level, card
 * number and relation to the cardholder, and gives it a link that opens the health info table.
 * bindViews caches the seven TextViews once, setViews wires the link, and handleData fills the
 * text for each bind. handleData relies on bindViews having run first, because it writes straight
 * to the cached fields.
 */
package com.telrinex.ui.adapter.health_record;

import android.view.View;
import android.widget.TextView;

import com.health.app.common.Constant;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.ui.activity.UserHealthInfoTableActivity;
import com.telrinex.widget.MyToast;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import kale.adapter.item.AdapterItem;

/**
 * Holds view references between calls, so one instance serves one inflated header view.
 */
public class HeadItem implements AdapterItem {
    private TextView tvAge;
    private TextView tvName;
    private TextView tvGender;
    private TextView tvRelation;
    private TextView tvLevel;
    private TextView tvNumber;
    private TextView tvCheckHealthInfoTable;

    @Override
    public int getLayoutResId() {
        return R.layout.item_my_health_record_head;
    }

    /**
     * Caches every child view on the first inflate, so later binds skip the findViewById lookups.
     */
    @Override
    public void bindViews(View view) {
        tvAge = (TextView) view.findViewById(R.id.tvAge);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvGender = (TextView) view.findViewById(R.id.tvGender);
        tvRelation = (TextView) view.findViewById(R.id.tvRelation);
        tvLevel = (TextView) view.findViewById(R.id.tvLevel);
        tvNumber = (TextView) view.findViewById(R.id.tvNumber);
        tvCheckHealthInfoTable = (TextView) view.findViewById(R.id.tvCheckHealthInfoTable);
    }

    /**
     * The listener is attached once per view rather than per bind, because it does not depend on
     * the bound data.
     */
    @Override
    public void setViews() {
        tvCheckHealthInfoTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The table screen opens only after getYjkUser(false) emits a user. The emitted
                // bean itself is not read, only its arrival. A failed lookup is told to the user.
                APIManager.getAPI(UserAPI.class).getYjkUser(false).subscribe(new Consumer<YjkUserBean>() {
                    @Override
                    public void accept(YjkUserBean yjkUserBean) throws Exception {
                        UserHealthInfoTableActivity.start(v.getContext());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        new MyToast(v.getContext()).showinfo("加载失败");
                    }
                });
            }
        });
    }

    /**
     * Any data other than a YjkUserBean is ignored, so the view keeps whatever text it showed
     * before.
     */
    @Override
    public void handleData(Object o, final int position) {
        if (o instanceof YjkUserBean) {
            YjkUserBean yjkUserBean = (YjkUserBean) o;
            // The age suffix is appended to getAge() after String.valueOf, so a value of 30 is
            // shown as "30" plus the suffix.
            tvAge.setText(String.valueOf(yjkUserBean.getAge()) + "岁");
            tvName.setText(yjkUserBean.name);
            tvGender.setText(yjkUserBean.sex);

            // The numeric level is shown through Constant.VIP.getVipName, after a fixed label
            // prefix.
            tvLevel.setText("会员卡等级：" + Constant.VIP.getVipName(yjkUserBean.level));
            tvRelation.setText("与持卡人关系：" + yjkUserBean.relation);
            tvNumber.setText("卡号：" + yjkUserBean.memberCardNum);
        }
    }
}
