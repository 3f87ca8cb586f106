/*
 * Reads LeanCloud _Conversation rows and their related users. getAllConversation pages through
 * conversations, probes each one's attr field and emits only the ids whose probe failed.
 * getConversation maps one row to a ConversationBean holding its id and c field.
 * getConversationCreateMember chains on getConversation, treats c as a username, and builds a
 * YjkUserBean from the matching _User and Members rows. All blocking queries run on the io
 * scheduler, with results delivered on the main thread.
 */
package com.health.app.leancloud.data.api.impl;

import android.annotation.SuppressLint;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.health.app.leancloud.data.api.ConversationAPI;
import com.health.app.leancloud.data.bean.ConversationBean;
import com.health.app.leancloud.data.bean.YjkUserBean;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class ConversationAPIImpl implements ConversationAPI {
    private static final String TAG = "ConversationAPIImpl";

    @SuppressLint("CheckResult")
    @Override
    public io.reactivex.Observable<String> getAllConversation() {
        // Both sets belong to the returned Observable rather than to a subscription, so
        // subscribing more than once adds to the same sets. The HashSet also drops ids repeated
        // across the two pages.
        final HashSet<String> allObjectId = new HashSet<>();
        final HashSet<String> errorObjectId = new HashSet<>();
        return io.reactivex.Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // Two fixed pages of at most 1000 rows each, at skip 0 and 1000, so no more than
                // 2000 conversations are scanned.
                queryLimit(0,1000);
                queryLimit(1000,1000);

                Log.e(TAG, "allObjectId size = " + allObjectId.size());
                Iterator<String> iterator = allObjectId.iterator();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    // Each id is probed in turn with its own blocking query.
                    querySingle(emitter, next);
                }
                Log.e(TAG, "errorObjectId size = " + errorObjectId.size());
                Iterator<String> iterator2 = errorObjectId.iterator();
                while (iterator2.hasNext()) {
                    String next = iterator2.next();
                    Log.e(TAG, "errorObjectId = " + next);
                }
                // Completes after every probe, whether or not any failed. Successful probes emit
                // nothing and only log their attr.
                emitter.onComplete();
            }

            // 查询单个群聊的attr，查询失败的id记录下来并发送出去
            private void querySingle(ObservableEmitter<String> emitter, String next) {
                AVQuery<AVObject> query = new AVQuery<>("_Conversation");
                query.whereEqualTo("objectId", next);
                query.selectKeys(Arrays.asList("attr"));
                try {
                    List<AVObject> data = query.find();
                    // A result that is not exactly one row is logged and skipped without being
                    // counted as an error.
                    if (data == null || data.size() != 1) {
                        Log.e(TAG, "querySingle data err");
                        return;
                    }
                    AVObject search = data.get(0);
                    Log.e(TAG, "attr = " + search.getJSONObject("attr"));
                } catch (AVException e) {
                    e.printStackTrace();
                    errorObjectId.add(next);
                    emitter.onNext(next);
                } catch (Exception e) {
                    errorObjectId.add(next);
                    emitter.onNext(next);
                }
            }

            // Collects objectIds from one page into allObjectId. selectKeys trims each row to mu,
            // name, c and m, though only the id is read. Query errors are printed and the page is
            // skipped.
            private void queryLimit(int skip,int limit) {
                AVQuery<AVObject> query = new AVQuery<>("_Conversation");
                query.setSkip(skip);
                query.setLimit(limit);
                query.whereNotEqualTo("name", "");
                query.whereNotEqualTo("name", null);
                query.whereNotEqualTo("c", "");
                query.whereNotEqualTo("c", null);
                query.selectKeys(Arrays.asList("mu", "name", "c", "m"));
                try {
                    List<AVObject> data = query.find();
                    if (data == null || data.size() == 0) {
                        Log.e(TAG, "query size = 0");
                        return;
                    }
                    Log.e(TAG, "query size = " + data.size());
                    for (AVObject item : data) {
                        allObjectId.add(item.getObjectId());
                    }
                } catch (AVException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A missing row emits an empty ConversationBean rather than an error. A failing query throws
     * out of subscribe and reaches subscribers as onError.
     */
    @Override
    public io.reactivex.Observable<ConversationBean> getConversation(final String conversationId) {
        return io.reactivex.Observable.create(new ObservableOnSubscribe<ConversationBean>() {
            @Override
            public void subscribe(final ObservableEmitter<ConversationBean> emitter) throws Exception {
                AVQuery<AVObject> query = new AVQuery<>("_Conversation");
                query.whereEqualTo("objectId", conversationId);
                List<AVObject> search = query.find();
                if (search == null || search.size() == 0) {
                    emitter.onNext(new ConversationBean());
                    return;
                }
                AVObject conversation = search.get(0);
                ConversationBean bean = new ConversationBean();
                bean.objectId = conversation.getObjectId();
                // Only objectId and c are copied; getConversationCreateMember reads c as the
                // creator's username.
                bean.c = conversation.getString("c");
                emitter.onNext(bean);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs two queries per conversation: _User by username equal to c, then Members by
     * loginAccount pointing at that user.
     */
    @Override
    public io.reactivex.Observable<YjkUserBean> getConversationCreateMember(final String conversationId) {
        return getConversation(conversationId).flatMap(new Function<ConversationBean, ObservableSource<YjkUserBean>>() {
            @Override
            public ObservableSource<YjkUserBean> apply(final ConversationBean conversationBean) throws Exception {
                return io.reactivex.Observable.create(new ObservableOnSubscribe<YjkUserBean>() {
                    @Override
                    public void subscribe(ObservableEmitter<YjkUserBean> emitter) throws Exception {
                        AVQuery<AVObject> query = new AVQuery<>("_User");
                        query.whereEqualTo("username", conversationBean.c);
                        List<AVObject> user = query.find();
                        if (user == null || user.size() == 0) {
                            // When no user matches, a YjkUserBean built with true is emitted
                            // instead of an error.
                            emitter.onNext(new YjkUserBean(true));
                            return;
                        }
                        AVObject userObject = user.get(0);
                        AVQuery<AVObject> memberQuery = new AVQuery<>("Members");
                        memberQuery.whereEqualTo("loginAccount", userObject);
                        List<AVObject> member = memberQuery.find();
                        // A user with no Members row still produces a bean, with _ref_members left
                        // null. Only the first member row is used.
                        AVObject memberObject = null;
                        if (member.size() != 0) {
                            memberObject = member.get(0);
                        }
                        YjkUserBean yjkUserBean = new YjkUserBean();
                        yjkUserBean._ref_members = memberObject;
                        yjkUserBean._ref__AVUser = userObject;
                        emitter.onNext(yjkUserBean);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        });
    }
}
