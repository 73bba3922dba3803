/*
 * Holds an expert's profile as nineteen string fields, each with a plain getter and setter that
 * store or return the value unchanged. Nothing here parses, validates or derives anything, so
 * dates, ids, the sex value and the image address are whatever text was set, and every field is
 * null until its setter runs. Fields are independent: changing departmentId, for example, does not
 * touch centerId or hospital.
 */
package com.alvavia.lifecareexpertapp.entity;

/** 专家（医生）的个人资料。 */
public class User2 {
    /**
     * Identifying values such as this one are stored as text, so comparisons between them are
     * string comparisons.
     */
    private String exptId;
    private String exptName;
    private String engName;
    private String identifyCard;
    private String sex;
    private String mobilePhone;
    private String email;
    private String birthday;
    private String intro;
    private String expertLevel;
    private String skilled;
    private String areaId;
    private String stat;
    private String hospital;
    private String centerId;
    private String departmentId;
    private String registerTime;
    private String headimageUrl;
    private String updateTime;

    public String getExptId() {
        return exptId;
    }

    public void setExptId(String exptId) {
        this.exptId = exptId;
    }

    public String getExptName() {
        return exptName;
    }

    public void setExptName(String exptName) {
        this.exptName = exptName;
    }

    public String getEngName() {
        return engName;
    }

    public void setEngName(String engName) {
        this.engName = engName;
    }

    public String getIdentifyCard() {
        return identifyCard;
    }

    public void setIdentifyCard(String identifyCard) {
        this.identifyCard = identifyCard;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getExpertLevel() {
        return expertLevel;
    }

    public void setExpertLevel(String expertLevel) {
        this.expertLevel = expertLevel;
    }

    public String getSkilled() {
        return skilled;
    }

    public void setSkilled(String skilled) {
        this.skilled = skilled;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getCenterId() {
        return centerId;
    }

    public void setCenterId(String centerId) {
        this.centerId = centerId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getHeadimageUrl() {
        return headimageUrl;
    }

    public void setHeadimageUrl(String headimageUrl) {
        this.headimageUrl = headimageUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
