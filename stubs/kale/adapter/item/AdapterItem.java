// Stand-in for kale's CommonAdapter AdapterItem: one list row kind, its layout, views and data binding.
package kale.adapter.item;

import android.support.annotation.LayoutRes;
import android.view.View;

public interface AdapterItem<T> {
  @LayoutRes
  int getLayoutResId();

  void bindViews(View root);

  void setViews();

  void handleData(T t, int position);
}
