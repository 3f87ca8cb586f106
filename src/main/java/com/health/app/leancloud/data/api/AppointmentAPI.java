/*
 * Declares the appointment operations: submitting an order for a hospital, department and
 * sub-department, and cancelling an existing order. Each operation is delivered as an Observable
 * of the resulting LeanCloud AVObject.
 */
package com.health.app.leancloud.data.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.avos.avoscloud.AVObject;

import io.reactivex.Observable;

public interface AppointmentAPI {
    /**
     * 提交预约
     */
    Observable<AVObject> saveOrder(@NonNull AVObject mHospital, @NonNull AVObject mDepartmentObj,
                                   @NonNull String mSubDepartment, @Nullable String expectDoctor,
                                   @Nullable String cardId, @Nullable String cardPhone,
                                   @NonNull String disDesc, @NonNull String time);

    /**
     * 取消预约
     */
    Observable<AVObject> cancel(AVObject mOrderObj);


}
