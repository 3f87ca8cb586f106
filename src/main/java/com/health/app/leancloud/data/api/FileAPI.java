package com.health.app.leancloud.data.api;

import android.support.annotation.NonNull;

import com.avos.avoscloud.AVFile;

import io.reactivex.Observable;

public interface FileAPI {

    /**
     * 上传文件
     *
     * @param name     文件名
     * @param filePath 文件存放的路径
     * @return AvFile
     */
    Observable<AVFile> uploadFile(@NonNull String name, @NonNull String filePath);
}
