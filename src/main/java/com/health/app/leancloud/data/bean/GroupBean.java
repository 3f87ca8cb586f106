/*
 * Serializable chat group whose identity is its objectId alone, so equality and hashing ignore
 * every other field. The prefecture label is not stored but looked up on demand through
 * TableConstant.Group from prefectureKey.
 */
package com.health.app.leancloud.data.bean;

import com.health.app.leancloud.data.util.TableConstant;

import java.io.Serializable;
import java.util.List;

public class GroupBean implements Serializable {

    public String objectId;
    public String name;
    public String prefectureKey;
    public String conversationObjectId;
    public List<String> doctorPhone;

    /**
     * Returns an empty string for a null or empty key, and null for a key that has no entry in the
     * table.
     */
    public String getPrefecture() {
        return TableConstant.Group.getPrefectureValue(prefectureKey);
    }

    @Override
    public String toString() {
        return "GroupBean{" +
                "objectId='" + objectId + '\'' +
                ", name='" + name + '\'' +
                ", prefectureKey='" + prefectureKey + '\'' +
                ", doctorPhone=" + doctorPhone +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        GroupBean groupBean = (GroupBean) o;

        // Two groups that both lack an objectId compare equal, which matches hashCode returning 0
        // for both.
        return objectId != null ? objectId.equals(groupBean.objectId) : groupBean.objectId == null;

    }

    @Override
    public int hashCode() {
        return objectId != null ? objectId.hashCode() : 0;
    }
}
