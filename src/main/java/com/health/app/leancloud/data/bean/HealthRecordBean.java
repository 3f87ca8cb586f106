/*
 * Serializable health record holding a title, type, department, description, owner name, a date
 * and lists of small and full picture URLs. getAllText merges the text fields into one string.
 */
package com.health.app.leancloud.data.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class HealthRecordBean implements Serializable {

    public Date date;
    public String objectId;
    public String title;
    public String type;
    public String department;
    public String describe;
    public String username;
    public ArrayList<String> smallPicUrls;
    public ArrayList<String> picUrls;

    /**
     * Stays false unless a caller sets it, and toString leaves it out.
     */
    public boolean isNull = false;

    /**
     * Concatenates title, type, department and describe in that order with no separator, skipping
     * null or empty ones. For example, title "Scan", type null and department "Eye" give
     * "ScanEye".
     */
    public String getAllText() {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(title)) {
            builder.append(title);
        }

        if (!TextUtils.isEmpty(type)) {
            builder.append(type);
        }

        if (!TextUtils.isEmpty(department)) {
            builder.append(department);
        }

        if (!TextUtils.isEmpty(describe)) {
            builder.append(describe);
        }

        return builder.toString();
    }

    @Override
    public String toString() {
        return "HealthRecordBean{" +
                "objectId='" + objectId + '\'' +
                ", date=" + date +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", department='" + department + '\'' +
                ", describe='" + describe + '\'' +
                ", smallPicUrls=" + smallPicUrls +
                ", picUrls=" + picUrls +
                '}';
    }
}
