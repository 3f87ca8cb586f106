// Stand-in for yanzhenjie's Album 1.x builder: opens the picker of the device's Pictures folder for a result and reads the chosen paths.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;

public class Album {
  private final Activity activity;
  private final Intent intent;
  private int requestCode;

  private Album(Activity activity) {
    this.activity = activity;
    this.intent = new Intent(activity, PhotoPickerActivity.class);
  }

  public static Album album(Activity activity) {
    return new Album(activity);
  }

  public Album requestCode(int requestCode) {
    this.requestCode = requestCode;
    return this;
  }

  public Album title(String title) {
    intent.putExtra(PhotoPickerActivity.EXTRA_TITLE, title);
    return this;
  }

  public Album selectCount(int count) {
    intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, count);
    return this;
  }

  public Album columnCount(int count) {
    intent.putExtra(PhotoPickerActivity.EXTRA_COLUMNS, count);
    return this;
  }

  /** There is no camera in this host: the picker offers the gallery only. */
  public Album camera(boolean camera) {
    return this;
  }

  public void start() {
    activity.startActivityForResult(intent, requestCode);
  }

  /** Never null. */
  public static ArrayList<String> parseResult(Intent data) {
    ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);
    return paths == null ? new ArrayList<String>() : paths;
  }
}
