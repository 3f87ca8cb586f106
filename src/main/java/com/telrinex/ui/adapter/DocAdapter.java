/*
 * Fills a ListView with medical document records. Each row shows a thumbnail of the first attached
 * file, the type, the creation time to the minute, an optional doctor line, a remark line, the
 * department and an optional patient line. getView inflates item_doc only when no recycled view is
 * passed in and keeps the looked-up views in a ViewHolder tag. It then rewrites every field on
 * each call, so a recycled row never shows the previous record's values. Images load through
 * Fresco, with a new controller built on each bind.
 */
package com.telrinex.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telrinex.R;
import com.telrinex.utils.DensityUtil;
import com.telrinex.widget.ImgActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class DocAdapter extends BaseAdapter {
    private Activity mContext;
    private List<AVObject> mList;

    public DocAdapter(Activity context, List<AVObject> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AVObject getItem(int position) {
        // Returns the record with its own type, so callers can read its fields without a cast.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_doc, null);
            holder.item_doc_img = (SimpleDraweeView) convertView .findViewById(R.id.item_doc_img);
            holder.item_doc_type = (TextView) convertView.findViewById(R.id.item_doc_type);
            holder.item_doc_time = (TextView) convertView.findViewById(R.id.item_doc_time);
            holder.item_docs=(TextView) convertView.findViewById(R.id.item_docs);
            holder.item_doc_desc = (TextView) convertView.findViewById(R.id.item_doc_desc);
            holder.item_doc_department = (TextView) convertView.findViewById(R.id.item_doc_department);
            holder.item_doc_patient = (TextView) convertView.findViewById(R.id.item_doc_patient);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the first entry of "files" is shown. It is decoded at a 50dp square so the image
        // pipeline does not keep a full-size bitmap for a small thumbnail. A document without files
        // shows no image.
        if(mList.get(position).getList("files") != null && !mList.get(position).getList("files").isEmpty()) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(((AVFile) mList.get(position).getList("files").get(0)).getUrl()))
                    .setResizeOptions(new ResizeOptions(DensityUtil.dip2px(mContext, 50), DensityUtil.dip2px(mContext, 50)))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
            // Setting the new controller replaces whatever image the recycled row was showing.
            holder.item_doc_img.setController(controller);
        } else {
            // Clearing the controller keeps a recycled row from showing the previous record's
            // thumbnail.
            holder.item_doc_img.setController(null);
        }
        holder.item_doc_type.setText(mList.get(position).getString("type"));
        // The pattern stops at minutes, so a record created at 14:05:59 shows its date followed by
        // 14:05.
        holder.item_doc_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(mList.get(position).getDate("createdAt")));
        // The doctor line is hidden with GONE, so it takes no space when there is no doctor. It is
        // set VISIBLE again on each bind because a recycled row may have hidden it.
        if( mList.get(position).getAVObject("doctor")!=null){
            holder.item_docs.setVisibility(View.VISIBLE);
            holder.item_docs.setText("医生："+mList.get(position).getAVObject("doctor").getString("displayName"));
        }else{
        	holder.item_docs.setVisibility(View.GONE);
        }
        // The remark label is always added in front. A missing remark goes through string
        // concatenation and so appears as the text null.
        holder.item_doc_desc.setText("备注："+mList.get(position).getString("descriptionRemark") );
        // A missing department is shown as empty text, so text from a recycled row is not left in
        // place.
        holder.item_doc_department.setText(mList.get(position).getString("department")==null?"":mList.get(position).getString("department"));
        // The patient line is the patient's name followed by the relationship in parentheses, or
        // empty without a patient.
        if(mList.get(position).get("patient")!=null){
            // The patient is read with the generic get and cast to AVObject, so the field must
            // hold an AVObject.
            holder.item_doc_patient.setText("患者："+((AVObject) mList.get(position).get("patient")).getString("patientName")+"("+((AVObject) mList.get(position).get("patient")).getString("patientRelationship")+")");
        }else{
            holder.item_doc_patient.setText("");
        }
        return convertView;
    }
    /**
     * Opens the image viewer for the record at a fixed position. It passes the record's file URL
     * and object id as extras and fades between the screens.
     */
    private class PicOnClickListener implements View.OnClickListener{
        private int position;
        public  PicOnClickListener(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(mContext, ImgActivity.class);
            intent.putExtra("IMG_URL",mList.get(position).getAVFile("file").getUrl());
            intent.putExtra("ID",mList.get(position).getObjectId());
            mContext.startActivity(intent);
            mContext.overridePendingTransition(R.anim.enter_alpha,R.anim.out_alpha);
        }
    }
    /**
     * Holds one row's looked-up views so each is found once per inflated view.
     */
    private class ViewHolder {
        SimpleDraweeView item_doc_img;
        TextView item_doc_type;
        TextView item_doc_time;
        TextView item_docs;
        TextView item_doc_desc;
        TextView item_doc_department;
        TextView item_doc_patient;
    }
}
