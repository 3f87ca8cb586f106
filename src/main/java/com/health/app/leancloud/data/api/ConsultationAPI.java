/*
 * Declares a lookup that streams the member objects of a chat group by group id.
 */
package com.health.app.leancloud.data.api;

import com.avos.avoscloud.AVObject;

import io.reactivex.Observable;

import java.util.List;

public interface ConsultationAPI {
    Observable<List<AVObject>> getAllConsultation(String groupId);
}
