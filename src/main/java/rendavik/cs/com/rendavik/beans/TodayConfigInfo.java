/*
 * Plain holder for three string settings: an app id, an app name and an on/off switch, each with a
 * getter and a setter. Nothing here validates or converts the values, so is_switch stays a string
 * that callers compare themselves.
 */
package rendavik.cs.com.rendavik.beans;

/**
 * 今日头条sdk配置信息
 */
public class TodayConfigInfo {
    /**
     * 头条appId
     */
    private String appId;
    /**
     * 头条应用名
     */
    private String appName;
    /**
     * 是否开启头条统计，"true"为开启
     */
    private String is_switch;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getIs_switch() {
        return is_switch;
    }

    public void setIs_switch(String is_switch) {
        this.is_switch = is_switch;
    }
}
