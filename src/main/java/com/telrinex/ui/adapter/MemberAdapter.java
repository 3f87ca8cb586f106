/*
 * Backs a RecyclerView of visiting members. Each row shows name, relationship, phone and ID
 * number, and has a delete button that is slid into view through ItemSlideHelper using the
 * Callback methods. In choose mode, which is fixed at construction, each row shows a radio button
 * that is checked for the member whose object id matches the one given to setChoose. Otherwise
 * each row shows an enter arrow. Row taps and delete taps go to the same listener: a tap passes
 * the row view, and a delete passes null as the view.
 */
package com.telrinex.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.telrinex.R;
import com.telrinex.widget.MDialog;
import com.telrinex.widget.SwipeRecycle.ItemSlideHelper;

import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.ViewHolder> implements View.OnClickListener, ItemSlideHelper.Callback {
    public List<AVObject> datas = null;
    private AVObject mChoosed;
    /**
     * Set in onAttachedToRecyclerView and read by the Callback methods, so those methods depend on
     * the adapter being attached first.
     */
    private RecyclerView mRecyclerView;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private boolean isChoose = false;
    private Activity context;
    private MDialog waitDialog;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mType;
        public TextView mPhone;
        public TextView mID;
        public ImageView mEnter;
        public TextView del;
        public RadioButton mChoose;

        public ViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.visit_name);
            mType = (TextView) view.findViewById(R.id.visit_type);
            mPhone = (TextView) view.findViewById(R.id.visit_phone);
            mID = (TextView) view.findViewById(R.id.visit_id);
            mEnter = (ImageView) view.findViewById(R.id.ic_enter);
            mChoose = (RadioButton) view.findViewById(R.id.ic_choose);
            del = (TextView) view.findViewById(R.id.tv_delete);
        }
    }


    public MemberAdapter(Activity context, List<AVObject> mDatas, boolean isChoose) {
        this.context = context;
        datas = mDatas;
        this.isChoose = isChoose;
        mChoosed = new AVObject();
        // Placeholder with id "0", so no member is checked before setChoose unless a member's own
        // id is "0".
        mChoosed.setObjectId("0");
    }

    @Override
    public int getHorizontalRange(RecyclerView.ViewHolder holder) {
        if (holder.itemView instanceof LinearLayout) {
            ViewGroup vg = (ViewGroup) holder.itemView;
            if (vg.getChildCount() == 2) {
                return vg.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getChildViewHolder(View childView) {
        return mRecyclerView.getChildViewHolder(childView);
    }

    @Override
    public View findTargetView(float x, float y) {
        return mRecyclerView.findChildViewUnder(x, y);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        // The slide helper is added as a touch listener each time the adapter is attached to a
        // RecyclerView.
        mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(mRecyclerView.getContext(), this));
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_visit_info_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.mName.setText(datas.get(i).getString("patientName"));
        viewHolder.mType.setText("-" + datas.get(i).getString("patientRelationship"));
        viewHolder.mPhone.setText(datas.get(i).getString("patientPhoneNumber"));
        viewHolder.mID.setText(datas.get(i).getString("patientIDNumber"));
        // Each branch sets the visibility of both views, so recycled rows switch correctly between
        // modes. INVISIBLE keeps the hidden view's space in the layout.
        if (isChoose) {
            viewHolder.mEnter.setVisibility(View.INVISIBLE);
            viewHolder.mChoose.setVisibility(View.VISIBLE);
            if (datas.get(i).getObjectId().equals(mChoosed.getObjectId())) {
                viewHolder.mChoose.setChecked(true);
            } else {
                viewHolder.mChoose.setChecked(false);
            }
        } else {
            viewHolder.mEnter.setVisibility(View.VISIBLE);
            viewHolder.mChoose.setVisibility(View.INVISIBLE);
        }
        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The null view marks this call as a delete. The index i is fixed when the row
                    // is bound, so rows must be bound again after the list changes, or the button
                    // reports the member now at that index.
                    mOnItemClickListener.onItemClick(null, datas.get(i));
                }
            }
        });
        // onClick hands this tag to the listener, so the tag must be refreshed on every bind.
        viewHolder.itemView.setTag(datas.get(i));
    }






    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (AVObject) v.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, AVObject data);
    }

    /**
     * Only swaps the reference. The radio buttons change only when the rows are next bound.
     */
    public void setChoose(AVObject mChoosed) {
        this.mChoosed = mChoosed;
    }
}
