/*
 * Backs a RecyclerView of departments in which the chosen department shows a check mark. Each row
 * shows the department name. onBindViewHolder stores the row's object as the item view's tag, and
 * the shared onClick reads that tag back to hand the clicked department to the registered
 * listener. The chosen department is matched by object id against the object last given to
 * setChoose.
 */
package com.telrinex.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.telrinex.R;

import java.util.List;

public class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.ViewHolder> implements View.OnClickListener {
    public List<AVObject> datas = null;
    private AVObject mChoosed;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public ImageView mChecked;
        public ViewHolder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.department_name);
            mChecked = (ImageView) view.findViewById(R.id.checked);
        }
    }

    public DepartmentAdapter(List<AVObject> mDatas) {
        datas = mDatas;
        // Starts with a placeholder whose id is "0", so no row is checked before setChoose is
        // called unless a department's own id is also "0".
        mChoosed = new AVObject();
        mChoosed.setObjectId("0");
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public DepartmentAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_department_item, viewGroup, false);
        DepartmentAdapter.ViewHolder vh = new ViewHolder(view);
        // The adapter itself handles clicks for every row. It finds the row's department from the
        // tag, not from the row's position.
        view.setOnClickListener(this);
        return vh;
    }
    @Override
    public void onBindViewHolder(DepartmentAdapter.ViewHolder viewHolder, int i) {
        viewHolder.mName.setText(datas.get(i).getString("name"));
        viewHolder.itemView.setTag(datas.get(i));
        // INVISIBLE keeps the check mark's space in the layout, so names line up whether or not a
        // row is checked.
        if(datas.get(i).getObjectId().equals(mChoosed.getObjectId()))viewHolder.mChecked.setVisibility(View.VISIBLE);
        else viewHolder.mChecked.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if(mOnItemClickListener!=null){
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
     * Only replaces the reference. Rows keep their old check marks until the caller notifies the
     * adapter so that they are bound again.
     */
    public void setChoose(AVObject mChoosed) {
        this.mChoosed = mChoosed;
    }
}
