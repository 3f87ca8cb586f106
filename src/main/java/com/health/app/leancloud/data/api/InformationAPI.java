/*
 * Declares a fetch of the newest news items, with the requested number given as size.
 */
package com.health.app.leancloud.data.api;

import com.health.app.leancloud.data.bean.NewsBean;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface InformationAPI {
    Observable<ArrayList<NewsBean>> getNewInformation(int size);
}
