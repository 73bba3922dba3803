/*
 * Holds one department as five strings with plain getters and setters and no checks.
 * ParserDepartments fills each field from the matching child element of a department entry, so any
 * field whose element is absent stays null. seq is kept as text, not a number.
 */
package com.alvavia.lifecareexpertapp.entity;

/** 科室：顶级科室的 parentId 为 "1"。 */
public class Department {
    private String departmentId;
    private String departmentName;
    private String introduction;
    private String parentId;
    private String seq;

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }
}
