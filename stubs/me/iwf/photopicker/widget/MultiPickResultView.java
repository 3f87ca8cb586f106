// Stand-in for the PhotoPicker library's MultiPickResultView: picked photos with an add cell (action 1) or given photos only shown (action 2).
package me.iwf.photopicker.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;

public class MultiPickResultView extends GridLayout {
  public static final int ACTION_SELECT = 1;
  public static final int REQUEST_CODE = 233;
  private static final int MAX = 9;
  private Activity activity;
  private int action;
  private final ArrayList<String> photos = new ArrayList<>();

  public MultiPickResultView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setColumnCount(4);
  }

  public void init(Activity context, int action, ArrayList<String> photos) {
    this.activity = context;
    this.action = action;
    this.photos.clear();
    if (photos != null) {
      this.photos.addAll(photos);
    }
    show();
  }

  public ArrayList<String> getPhotos() {
    return photos;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
      for (String p : data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS)) {
        if (!photos.contains(p) && photos.size() < MAX) {
          photos.add(p);
        }
      }
      show();
    }
  }

  private void show() {
    removeAllViews();
    int size = getResources().getDisplayMetrics().widthPixels / 5;
    for (final String p : photos) {
      ImageView cell = new ImageView(getContext());
      cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
      cell.setImageBitmap(PhotoPickerActivity.thumbnail(p, size));
      if (action == ACTION_SELECT) {
        cell.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            photos.remove(p);
            show();
          }
        });
      }
      addView(cell, size, size);
    }
    if (action == ACTION_SELECT && photos.size() < MAX) {
      TextView add = new TextView(getContext());
      add.setText("+");
      add.setTextSize(32);
      add.setGravity(Gravity.CENTER);
      add.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class)
              .putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, MAX - photos.size()), REQUEST_CODE);
        }
      });
      addView(add, size, size);
    }
  }
}
