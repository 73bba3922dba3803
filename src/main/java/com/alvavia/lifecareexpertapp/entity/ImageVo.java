/*
 * Pairs an uploaded attachment's name with its server path; it has setters only, and toString
 * prints both, as ImageVo{attachName=a.jpg, attachPath=files/a.jpg}.
 */
package com.alvavia.lifecareexpertapp.entity;

/** 已上传的报告附件：名称与服务器上的路径。 */
public class ImageVo {
    private String attachName;
    private String attachPath;

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public void setAttachPath(String attachPath) {
        this.attachPath = attachPath;
    }

    @Override
    public String toString() {
        return "ImageVo{attachName=" + attachName + ", attachPath=" + attachPath + "}";
    }
}
