/*
 * Declares health-record operations: saving a record with its file paths and details, listing all
 * records or a conversation's records for doctors, and finding or deleting one record by id.
 */
package com.health.app.leancloud.data.api;

import com.health.app.leancloud.data.bean.HealthRecordBean;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface HealthRecordAPI {
    Observable<HealthRecordBean> save(String title, String type, ArrayList<String> filePath, String descriptionRemark, String department);

    Observable<ArrayList<HealthRecordBean>> getAllHealthRecord();

    Observable<ArrayList<HealthRecordBean>> doctorGetAllHealthRecordByConversationId(String conversationId);

    Observable<HealthRecordBean> findHealthRecord(String healthRecordId);

    Observable<Boolean> deleteHealthRecord(String healthRecordId);
}
