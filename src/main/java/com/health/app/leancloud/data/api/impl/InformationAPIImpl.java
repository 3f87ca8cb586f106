/*
 * Reads items from the LeanCloud News table and maps them to NewsBean objects for display,
 * querying on the io scheduler and delivering on the main thread.
 */
package com.health.app.leancloud.data.api.impl;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.health.app.leancloud.data.api.InformationAPI;
import com.health.app.leancloud.data.bean.NewsBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * ================================================
 * <p>
 * 获取资讯的实现类
 * <p>
 * ================================================
 */

public class InformationAPIImpl implements InformationAPI {

    /**
     * The size limit is applied by the query, before rows are filtered. Only rows whose
     * stickyOrder is 0 are kept, so the list can be shorter than size. For example, with size 5
     * and only three rows at 0 among the first five, at most three beans are returned.
     */
    @Override
    public Observable<ArrayList<NewsBean>> getNewInformation(final int size) {
        return Observable
                .create(new ObservableOnSubscribe<ArrayList<NewsBean>>() {
                    @Override
                    public void subscribe(ObservableEmitter<ArrayList<NewsBean>> e) throws Exception {
                        ArrayList<NewsBean> newsDataList = new ArrayList<>();
                        // 创建一个查询对象
                        AVQuery<AVObject> query = new AVQuery<>("News");
                        // 先按照stickyOrder从小到大排序
                        query.addAscendingOrder("stickyOrder");
                        // 然后按照发布的最新时间排序
                        query.addDescendingOrder("createdAt");
                        // 设置查询条数，参数为-1表示全部查询
                        if (-1 != size){
                            query.limit(size);
                        }
                        // 开始进行查询，返回查询结果
                        List<AVObject> list = query.find();
                        for (AVObject object : list) {
                            // 创建一个资讯对象NewsBean，便于之后向View层传数据
                            NewsBean newsBean = new NewsBean();
                            if (object.getInt("stickyOrder") == 0) {
                                newsBean.title = object.getString("title");
                                newsBean.desc = object.getString("desc");
                                newsBean.createdAt = object.getCreatedAt();
                                newsBean.url = object.getString("url");
                                // The cover image is reduced to its full URL string. Unlike the
                                // health-record images, no thumbnail URL is requested.
                                newsBean.coverImage = object.getAVFile("coverImage").getUrl();
                                newsDataList.add(newsBean);
                            }
                        }
                        e.onNext(newsDataList);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
