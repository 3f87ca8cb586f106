/*
 * Uploads a single local file to LeanCloud storage and emits the saved AVFile, working on the io
 * scheduler and delivering on the main thread.
 */
package com.health.app.leancloud.data.api.impl;

import android.support.annotation.NonNull;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.health.app.leancloud.data.api.FileAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * ================================================
 * <p>
 * 处理文件上传的实现类
 * <p>
 * ================================================
 */

public class FileAPIImpl implements FileAPI {
    @Override
    public Observable<AVFile> uploadFile(@NonNull final String fileName, @NonNull final String localFilePath) {

        return Observable.create(new ObservableOnSubscribe<AVFile>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<AVFile> e) throws Exception {

                // save() blocks until the upload finishes, which is why subscribeOn below moves
                // the work onto the io scheduler.
                AVFile avFile = AVFile.withAbsoluteLocalPath(fileName, localFilePath);
                try {
                    avFile.save();
                    e.onNext(avFile);
                    e.onComplete();
                } catch (AVException e1) {
                    // A failed save is logged and then passed downstream as onError, so neither a
                    // value nor completion is emitted.
                    e1.printStackTrace();
                    e.onError(e1);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
