// Stand-in for the PhotoPicker library's picker screen (also used by the Album stand-in): it plays the device's gallery, listing the image files of the Pictures folder.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoPickerActivity extends Activity {
  public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
  public static final String EXTRA_COLUMNS = "COLUMN";
  public static final String EXTRA_TITLE = "TITLE";
  public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

  private final List<String> photos = new ArrayList<>();
  private final ArrayList<String> selected = new ArrayList<>();
  private int max;
  private Button done;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    max = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
    // Only the image files sitting directly in the public Pictures folder are listed, without
    // subfolders, and the list is sorted by path; the PhotoPicker library instead queries the
    // device's media store for images in all albums.
    File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
    if (files != null) {
      Arrays.sort(files);
      for (File f : files) {
        if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
          photos.add(f.getAbsolutePath());
        }
      }
    }
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    LinearLayout bar = new LinearLayout(this);
    TextView title = new TextView(this);
    String text = getIntent().getStringExtra(EXTRA_TITLE);
    title.setText(text == null ? "选择图片" : text);
    bar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
    done = new Button(this);
    done.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishWith();
      }
    });
    bar.addView(done);
    root.addView(bar);
    TextView empty = new TextView(this);
    empty.setText("没有图片");
    empty.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
    root.addView(empty);
    GridView grid = new GridView(this);
    grid.setNumColumns(getIntent().getIntExtra(EXTRA_COLUMNS, 3));
    grid.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return photos.size();
      }

      @Override
      public Object getItem(int position) {
        return photos.get(position);
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView == null ? new ImageView(PhotoPickerActivity.this) : (ImageView) convertView;
        cell.setLayoutParams(new ViewGroup.LayoutParams(-1, 240));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.setImageBitmap(thumbnail(photos.get(position), 240));
        cell.setBackgroundColor(selected.contains(photos.get(position)) ? Color.BLUE : Color.TRANSPARENT);
        cell.setPadding(6, 6, 6, 6);
        cell.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            toggle(photos.get(position));
            v.setBackgroundColor(selected.contains(photos.get(position)) ? Color.BLUE : Color.TRANSPARENT);
          }
        });
        return cell;
      }
    });
    root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
    setContentView(root);
    updateDone();
  }

  private void toggle(String path) {
    if (!selected.remove(path) && selected.size() < max) {
      selected.add(path);
      if (max == 1) {
        finishWith();
      }
    }
    updateDone();
  }

  private void updateDone() {
    done.setText("完成(" + selected.size() + "/" + max + ")");
  }

  private void finishWith() {
    setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected));
    finish();
  }

  /** A picture from a local path or a file:// URL, scaled down to about the given size. */
  public static Bitmap thumbnail(String pathOrUrl, int size) {
    String path = pathOrUrl.startsWith("file:") ? Uri.parse(pathOrUrl).getPath() : pathOrUrl;
    BitmapFactory.Options o = new BitmapFactory.Options();
    o.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, o);
    o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / size);
    o.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(path, o);
  }
}
