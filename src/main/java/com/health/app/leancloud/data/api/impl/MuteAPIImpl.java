/*
 * Keeps per-user mute flags for conversations in the LeanCloud ConversationMute class and answers
 * whether a conversation is muted. isMute gets the set of muted conversation ids through
 * getAllMuteConversation. That method fills a static set shared by every instance, either
 * reloading it from the server or reusing it when it already holds ids. mute and unMute look up
 * the current user's row for one conversation and create or overwrite it with the flag set to true
 * or false. Neither touches the cached set, so a cached isMute answer changes only after a reload
 * with fromNet true. Each Observable runs its work on the io scheduler and delivers on the Android
 * main thread.
 */
package com.health.app.leancloud.data.api.impl;

import android.text.TextUtils;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.health.app.leancloud.data.api.MuteAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;

public class MuteAPIImpl implements MuteAPI {

    /**
     * Ids of conversations the current user has muted. getAllMuteConversation creates it lazily,
     * it is static so every instance shares it, and it is locked on itself while it is filled or
     * read.
     */
    private static HashSet<String> muteConversationId;


    @Override
    public Observable<Boolean> isMute(final String conversationId, boolean fromNet) {
        // The inner check runs only once the set arrives, so a network reload has finished before
        // contains is called.
        return getAllMuteConversation(fromNet).flatMap(new Function<HashSet<String>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(final HashSet<String> strings) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {

                        // getAllMuteConversation emits an empty set when the query returns no
                        // list; that counts as not muted.
                        if (strings == null) {
                            e.onNext(false);
                            return;
                        }

                        // An empty or null id answers false without consulting the set.
                        if (TextUtils.isEmpty(conversationId)) {
                            e.onNext(false);
                            return;
                        }

                        // Uses the same lock as the fill loops in getAllMuteConversation, so
                        // contains never sees a half-refilled set.
                        synchronized (strings) {
                            e.onNext(strings.contains(conversationId));
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        });
    }

    @Override
    public Observable<Boolean> mute(final String conversationId) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {

                // Finds this user's existing row for the conversation so a repeat call updates it
                // instead of adding a second row; query.find blocks, which is why subscribe runs
                // on the io scheduler.
                AVQuery<AVObject> query = new AVQuery<>("ConversationMute");
                query.whereEqualTo("conversationId", conversationId);
                query.whereEqualTo("userId", AVUser.getCurrentUser());
                List<AVObject> list = query.find();

                // With no row yet, a new one is created with mute true. Either branch emits true
                // right after saveInBackground returns, without waiting on the save result.
                if (list == null || list.size() == 0) {  //create new
                    AVObject obj = new AVObject("ConversationMute");
                    obj.put("conversationId", conversationId);
                    obj.put("userId", AVUser.getCurrentUser());
                    obj.put("mute", true);
                    obj.saveInBackground();

                    e.onNext(true);
                } else {  //update data
                    // Only the first match is written; createWithoutData points at that row by
                    // objectId, and the put calls overwrite its fields.
                    AVObject obj = AVObject.createWithoutData("ConversationMute", list.get(0).getObjectId());
                    obj.put("conversationId", conversationId);
                    obj.put("userId", AVUser.getCurrentUser());
                    obj.put("mute", true);
                    obj.saveInBackground();

                    e.onNext(true);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> unMute(final String conversationId) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {

                AVQuery<AVObject> query = new AVQuery<>("ConversationMute");
                query.whereEqualTo("conversationId", conversationId);
                query.whereEqualTo("userId", AVUser.getCurrentUser());
                List<AVObject> list = query.find();

                // Same lookup and create-or-update as mute, with the flag stored as false; a
                // missing row is still created, so the false state is recorded on the server.
                if (list == null || list.size() == 0) {  //create new
                    AVObject obj = new AVObject("ConversationMute");
                    obj.put("conversationId", conversationId);
                    obj.put("userId", AVUser.getCurrentUser());
                    obj.put("mute", false);
                    obj.saveInBackground();

                    e.onNext(true);
                } else {  //update data
                    AVObject obj = AVObject.createWithoutData("ConversationMute", list.get(0).getObjectId());
                    obj.put("conversationId", conversationId);
                    obj.put("userId", AVUser.getCurrentUser());
                    obj.put("mute", false);
                    obj.saveInBackground();

                    e.onNext(true);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Takes one of three paths. With fromNet true it clears the set and refills it from the
     * server. With fromNet false and an empty set it queries and adds to the set. With fromNet
     * false and ids present it emits the cached set without a query. A user with no muted
     * conversations keeps the set empty, so every cached call for that user still queries.
     */
    private Observable<HashSet<String>> getAllMuteConversation(boolean fromNet) {

        if (muteConversationId == null) {
            muteConversationId = new HashSet<>();
        }

        if (fromNet) {
            return Observable.create(new ObservableOnSubscribe<HashSet<String>>() {
                @Override
                public void subscribe(ObservableEmitter<HashSet<String>> e) throws Exception {

                    AVUser currentUser = AVUser.getCurrentUser();
                    // Without a logged-in user the set is emitted as it stands, which may be empty
                    // or left over from an earlier fill.
                    if (currentUser == null) {
                        e.onNext(muteConversationId);
                        return;
                    }

                    AVQuery<AVObject> query = new AVQuery<>("ConversationMute");
                    query.whereEqualTo("userId", AVUser.getCurrentUser());
                    List<AVObject> list = query.find();

                    if (list == null) {
                        e.onNext(new HashSet<String>());
                        return;
                    }

                    synchronized (muteConversationId) {
                        // Cleared inside the lock so readers see either the old set or the new
                        // full set. Rows with mute false are skipped, so unmuted conversations
                        // drop out; for example, rows (a,true), (b,false), (c,true) leave {a,c}.
                        muteConversationId.clear();
                        for (AVObject item : list) {

                            boolean mute = item.getBoolean("mute");
                            String id = item.getString("conversationId");

                            if (mute) {
                                muteConversationId.add(id);
                            }

                        }
                    }

                    e.onNext(muteConversationId);

                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {
            // An empty set means nothing is cached yet; unlike the fromNet path, this one adds to
            // the set without clearing it.
            if (muteConversationId.size() == 0) {
                return Observable.create(new ObservableOnSubscribe<HashSet<String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<HashSet<String>> e) throws Exception {

                        AVUser currentUser = AVUser.getCurrentUser();
                        if (currentUser == null) {
                            e.onNext(muteConversationId);
                            return;
                        }

                        AVQuery<AVObject> query = new AVQuery<>("ConversationMute");
                        query.whereEqualTo("userId", AVUser.getCurrentUser());
                        List<AVObject> list = query.find();

                        if (list == null) {
                            e.onNext(new HashSet<String>());
                            return;
                        }

                        synchronized (muteConversationId) {
                            for (AVObject item : list) {

                                boolean mute = item.getBoolean("mute");
                                String id = item.getString("conversationId");

                                if (mute) {
                                    muteConversationId.add(id);
                                }

                            }
                        }

                        e.onNext(muteConversationId);

                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            } else {
                // On a cache hit the shared set itself is emitted, so later reloads change what a
                // holder of it sees.
                return Observable.create(new ObservableOnSubscribe<HashSet<String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<HashSet<String>> e) throws Exception {
                        e.onNext(muteConversationId);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        }
    }

}
