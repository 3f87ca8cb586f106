// Stand-in for kale's CommonAdapter CommonRcvAdapter, in the form the tree calls (createItem(String)): a RecyclerView adapter of AdapterItems by item type.
package kale.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kale.adapter.item.AdapterItem;

/**
 * Converts each item's type to a String and numbers the distinct strings in the order they first
 * appear. Types that print alike therefore share one view type. Each row's AdapterItem is built
 * from that string.
 */
public abstract class CommonRcvAdapter<T> extends RecyclerView.Adapter<CommonRcvAdapter.RcvAdapterItem> {
  private final List<T> data;
  private final List<String> types = new ArrayList<>();

  /** Keeps the caller's list, so its later changes show on notifyDataSetChanged. */
  protected CommonRcvAdapter(@Nullable List<T> data) {
    this.data = data == null ? new ArrayList<T>() : data;
  }

  public abstract Object getItemType(T t);

  @NonNull
  public abstract AdapterItem createItem(String type);

  @Override
  public int getItemCount() {
    return data.size();
  }

  @Override
  public int getItemViewType(int position) {
    String type = String.valueOf(getItemType(data.get(position)));
    if (!types.contains(type)) {
      types.add(type);
    }
    return types.indexOf(type);
  }

  @Override
  public RcvAdapterItem onCreateViewHolder(ViewGroup parent, int viewType) {
    AdapterItem item = createItem(types.get(viewType));
    View root = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
    item.bindViews(root);
    item.setViews();
    return new RcvAdapterItem(root, item);
  }

  @Override
  public void onBindViewHolder(RcvAdapterItem holder, int position) {
    holder.item.handleData(data.get(position), position);
  }

  public static class RcvAdapterItem extends RecyclerView.ViewHolder {
    final AdapterItem item;

    RcvAdapterItem(View root, AdapterItem item) {
      super(root);
      this.item = item;
    }
  }
}
