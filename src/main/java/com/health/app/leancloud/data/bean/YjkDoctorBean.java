package com.health.app.leancloud.data.bean;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;

public class YjkDoctorBean {
    public AVObject _ref_doctorInformation;
    public String name;
    public ArrayList<GroupBean> groups;

    private boolean isNull = false;

    public YjkDoctorBean() {
    }

    /**
     * Passing true marks a placeholder for a user with no DoctorInformation row.
     */
    public YjkDoctorBean(boolean isNull) {
        this.isNull = isNull;
    }

    public boolean isNull() {
        return isNull;
    }
}
