/*
 * Loads a chat group's member list from the ChatGroup table on the io scheduler and delivers it on
 * the main thread, emitting an empty list when the lookup fails.
 */
package com.health.app.leancloud.data.api.impl;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.health.app.leancloud.data.api.ConsultationAPI;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ConsultationAPIImpl implements ConsultationAPI {
    private static final String TAG = "ConsultationAPIImpl";

    @Override
    public io.reactivex.Observable<List<AVObject>> getAllConsultation(String groupId) {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<List<AVObject>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AVObject>> emitter) throws Exception {
                // This empty fallback is emitted on each failure path before the method returns or
                // rethrows.
                ArrayList<AVObject> newGroupMember = new ArrayList<>();
                List<AVObject> member;
                try {
                    AVQuery<AVObject> query = new AVQuery<>("ChatGroup");
                    query.whereEqualTo("objectId", groupId);
                    // Including hasUsers and hasUsers.headImage returns the member objects and
                    // their head images in the same query, instead of bare pointers.
                    query.include("hasUsers");
                    query.include("hasUsers.headImage");

                    List<AVObject> groups = query.find();
                    // Takes the first matching group. An empty result makes get(0) throw, which
                    // lands in the Throwable branch.
                    member = (groups != null ? groups.get(0) : null).getList("hasUsers", AVObject.class);
                } catch (AVException e) {
                    e.printStackTrace();
                    emitter.onNext(newGroupMember);
                    return;
                } catch (Throwable e) {
                    // 其他异常先发送空列表再抛出
                    emitter.onNext(newGroupMember);
                    // Rethrowing after onNext ends the stream with onError, so subscribers see the
                    // empty list and then the error.
                    throw e;
                }
                emitter.onNext(member);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
