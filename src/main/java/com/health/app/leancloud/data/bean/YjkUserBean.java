/*
 * User profile that combines LeanCloud AVObject references with member card fields. It can tell
 * whether the card's end date is still ahead or due within seven days, and it derives an age from
 * the ID card number.
 */
package com.health.app.leancloud.data.bean;

import android.text.TextUtils;

import com.avos.avoscloud.AVObject;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.joda.time.DateTime;

public class YjkUserBean {
    public AVObject _ref__AVUser;
    public String name;
    public String sex;
    public String loginAccount;
    public AVObject _ref_members;
    public AVObject _ref_userInformation;
    public AVObject _ref__mainUser_userInformation;
    public String phoneNum;
    public String idCardNum;
    public String memberCardNum;
    public String relation;
    public String married;
    public Date startValidity;
    public Date endValidity;
    public String level;
    public String mainCardPhoneNum;
    public String avatarPic;
    public GroupBean group;
    public String consultConversationId;

    /**
     * Set only through the one-argument constructor, so callers can build a bean that is flagged
     * as empty.
     */
    private boolean isNull = false;

    public YjkUserBean() {
    }

    public YjkUserBean(boolean isNull) {
        this.isNull = isNull;
    }

    public boolean isNull() {
        return isNull;
    }

    public boolean isInValidTime() {
        if (endValidity == null) {
            return false;
        }
        DateTime date = DateTime.now();
        // Both today and the end date are cut to midnight in the default zone, so only calendar
        // days count. The card is therefore valid through the day before its end date.
        date = new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), 0, 0);
        DateTime endValid = new DateTime(endValidity.getTime());
        endValid = new DateTime(endValid.getYear(), endValid.getMonthOfYear(), endValid.getDayOfMonth(), 0, 0);
        return date.isBefore(endValid);
    }

    public boolean isInValidSevenDayTime() {
        if (endValidity == null) {
            return false;
        }
        DateTime date = DateTime.now();
        // True when the end day is fewer than seven days after today or has already passed. An end
        // date exactly seven days ahead gives false.
        date = new DateTime(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth(), 0, 0)
                .plusDays(7);
        DateTime endValid = new DateTime(endValidity.getTime());
        endValid = new DateTime(endValid.getYear(), endValid.getMonthOfYear(), endValid.getDayOfMonth(), 0, 0);
        return date.isAfter(endValid);
    }

    public int getAge() {
        int iAge = 0;
        if (!TextUtils.isEmpty(idCardNum)) {
            String strBirthday = "";
            // A 15-digit number holds a two-digit year at positions 6–7, read as 19xx, so "85"
            // gives 1985. An 18-digit number holds four year digits at positions 6–9. Any other
            // length leaves the age at 0.
            if (idCardNum.length() == 15) {
                strBirthday = "19" + idCardNum.substring(6, 8);
                iAge = Integer.parseInt(strBirthday);
            } else if (idCardNum.length() == 18) {
                strBirthday = idCardNum.substring(6, 10);
                iAge = Integer.parseInt(strBirthday);
            }

            if (iAge != 0) {
                GregorianCalendar gcNow = new GregorianCalendar();
                int yearNow = gcNow.get(Calendar.YEAR);
                // This is the year difference only and ignores whether the birthday has come yet
                // this year.
                iAge = yearNow - iAge;
            }
        }
        return iAge;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
