/*
 * Holds one patient's profile and the doctors assigned to that patient, all as raw strings with
 * plain getters and setters. No format is checked or converted, so dates, status codes and ids
 * stay exactly as they were set. Only LinkManId, patientStat and servStartTime share their names
 * with patient table columns. The other fields, such as linkManMobilePhone and linkManRealName,
 * need explicit mapping to or from that table.
 */
package com.alvavia.lifecareexpertapp.entity;

public class Patient {
    
    /**
     * Stored as given. No date format is enforced.
     */
    private String linkManBirthday;
    //患者的头像
    private String linkManHeadImageUrl;
    //患者电话  
    private String linkManMobilePhone;

    //患者的性别
    private String linkManSex;
    //患者id
    private String LinkManId;

    // 患者名字
    private String linkManRealName;

    // 患者的状态
    private String patientStat;


    // 患者开始托管的时间
    private String servStartTime;

    // 接单医生id
    private String takeOverDocId;

    // 托管医生id
    private String towDoctorId;

    // 威客医生id
    private String tubeDoctorId;

    // 威客医生名
    private String tubeDoctorRealName;

    public String getLinkManBirthday() {
        return linkManBirthday;
    }

    public void setLinkManBirthday(String linkManBirthday) {
        this.linkManBirthday = linkManBirthday;
    }

    public String getLinkManHeadImageUrl() {
        return linkManHeadImageUrl;
    }

    public void setLinkManHeadImageUrl(String linkManHeadImageUrl) {
        this.linkManHeadImageUrl = linkManHeadImageUrl;
    }

    public String getLinkManMobilePhone() {
        return linkManMobilePhone;
    }

    public void setLinkManMobilePhone(String linkManMobilePhone) {
        this.linkManMobilePhone = linkManMobilePhone;
    }

    public String getLinkManSex() {
        return linkManSex;
    }

    public void setLinkManSex(String linkManSex) {
        this.linkManSex = linkManSex;
    }

    /**
     * Returns the capitalised field LinkManId, which is distinct from the camel-case parameter
     * name used in the setter.
     */
    public String getLinkManId() {
        return LinkManId;
    }

    /**
     * The assignment works without "this." only because the parameter, linkManId, differs in case
     * from the field, LinkManId. If the field were renamed to lower case, this line would assign
     * the parameter to itself and leave the field null.
     */
    public void setLinkManId(String linkManId) {
        LinkManId = linkManId;
    }

    public String getLinkManRealName() {
        return linkManRealName;
    }

    public void setLinkManRealName(String linkManRealName) {
        this.linkManRealName = linkManRealName;
    }

    public String getPatientStat() {
        return patientStat;
    }

    public void setPatientStat(String patientStat) {
        this.patientStat = patientStat;
    }
  
    public String getServStartTime() {
        return servStartTime;
    }

    public void setServStartTime(String servStartTime) {
        this.servStartTime = servStartTime;
    }

    public String getTakeOverDocId() {
        return takeOverDocId;
    }

    public void setTakeOverDocId(String takeOverDocId) {
        this.takeOverDocId = takeOverDocId;
    }

    public String getTowDoctorId() {
        return towDoctorId;
    }

    public void setTowDoctorId(String towDoctorId) {
        this.towDoctorId = towDoctorId;
    }

    public String getTubeDoctorId() {
        return tubeDoctorId;
    }

    public void setTubeDoctorId(String tubeDoctorId) {
        this.tubeDoctorId = tubeDoctorId;
    }

    public String getTubeDoctorRealName() {
        return tubeDoctorRealName;
    }

    public void setTubeDoctorRealName(String tubeDoctorRealName) {
        this.tubeDoctorRealName = tubeDoctorRealName;
    }

  
}
