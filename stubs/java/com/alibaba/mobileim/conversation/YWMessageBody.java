// Stand-in for the OpenIM SDK's message body: content, summary and extra data.
package com.alibaba.mobileim.conversation;

public class YWMessageBody {
    private String content;
    private String summary;
    private String extraData;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
