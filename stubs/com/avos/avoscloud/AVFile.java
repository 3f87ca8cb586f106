// Stand-in for the LeanCloud Android SDK's AVFile: saving copies the file into the app's files folder and
// gives it a file:// URL.
package com.avos.avoscloud;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AVFile implements Parcelable {
    private String name;
    private String url;
    private String objectId;
    private transient String localPath;

    public static AVFile withAbsoluteLocalPath(String name, String absolutePath) {
        AVFile file = new AVFile();
        file.name = name;
        file.localPath = absolutePath;
        return file;
    }

    public void save() throws AVException {
        File dir = new File(AVOSCloud.applicationContext != null ? AVOSCloud.applicationContext.getFilesDir()
                : new File(System.getProperty("java.io.tmpdir")), "avfiles");
        String id = CloudStore.newId();
        File copy = new File(dir, id + "-" + name);
        try {
            dir.mkdirs();
            Files.copy(new File(localPath).toPath(), copy.toPath());
        } catch (IOException e) {
            throw new AVException(1, "Could not save file " + localPath + ": " + e);
        }
        objectId = id;
        url = Uri.fromFile(copy).toString();
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUrl() {
        return url;
    }

    /** The file itself: a local file needs no scaled copy to load. */
    public String getThumbnailUrl(boolean scaleToFit, int width, int height) {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(objectId);
    }

    public static final Parcelable.Creator<AVFile> CREATOR = new Parcelable.Creator<AVFile>() {
        @Override
        public AVFile createFromParcel(Parcel in) {
            AVFile file = new AVFile();
            file.name = in.readString();
            file.url = in.readString();
            file.objectId = in.readString();
            return file;
        }

        @Override
        public AVFile[] newArray(int size) {
            return new AVFile[size];
        }
    };
}
