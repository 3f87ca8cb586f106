package com.health.app.leancloud.data.bean;

public class FamilyMember {
    public String name;
    public String sex;
    public String age;
    public String loginAccount;
    public String relation;
    public String phoneNum;
}
