// Stand-in for LeanCloud ChatKit's LCIMCommonViewHolder: a chat list holder inflated from a layout, bound to one item.
package cn.leancloud.chatkit.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class LCIMCommonViewHolder<T> extends RecyclerView.ViewHolder {
  public LCIMCommonViewHolder(Context context, ViewGroup root, int layoutRes) {
    super(LayoutInflater.from(context).inflate(layoutRes, root, false));
  }

  public Context getContext() {
    return itemView.getContext();
  }

  public abstract void bindData(T t);
}
