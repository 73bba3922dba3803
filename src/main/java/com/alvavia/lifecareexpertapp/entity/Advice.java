/*
 * Holds one advice record as five plain string fields, with getters and setters and no validation
 * or conversion. The fields are a subset of the advice table's columns; patientName, attachSize
 * and attach have no field here.
 */
package com.alvavia.lifecareexpertapp.entity;

public class Advice {

    private String adviceId;
    
    private String adviceTime;
    
    private String content;
    
    private String exptId;

    private String linkManId;

    public String getAdviceId() {
        return adviceId;
    }

    public void setAdviceId(String adviceId) {
        this.adviceId = adviceId;
    }

    public String getAdviceTime() {
        return adviceTime;
    }

    public void setAdviceTime(String adviceTime) {
        this.adviceTime = adviceTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExptId() {
        return exptId;
    }

    public void setExptId(String exptId) {
        this.exptId = exptId;
    }

    public String getLinkManId() {
        return linkManId;
    }

    public void setLinkManId(String linkManId) {
        this.linkManId = linkManId;
    }
    
}
