/*
 * Holds the operation configuration parsed from the server reply: the operation page URL, the
 * landscape flag, the announcement URL and the unread count. OperateRequest fills it on a code-0
 * response, and OperationLoader's callback receives it.
 */
package com.baidu.game.publish.base.operation.model;

/**
 * 运营配置项
 */
public class OperateInfo {
    private String url; // 运营页面的地址
    private int screenLandscapeFlag; // 横屏标记
    private String announceUrl;  // 公告页面的地址
    /**
     * Set to 0 when the response has no UnRead value.
     */
    private int unread;  // 未读数量

    public void setScreenLandscapeFlag(int screenLandscapeFlag) {
        this.screenLandscapeFlag = screenLandscapeFlag;
    }

    public String getUrl() {
        return url;
    }

    public int getScreenLandscapeFlag() {
        return screenLandscapeFlag;
    }

    public int getUnread() {
        return unread;
    }

    public String getAnnounceUrl() {
        return announceUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAnnounceUrl(String announceUrl) {
        this.announceUrl = announceUrl;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
