// Stand-in for Bugly crash reporting's strategy (the service is not reached here): keeps what it is set to.
package com.tencent.bugly;

public class BuglyStrategy {
    private String appChannel;
    private String appVersion;
    private String appPackageName;

    public BuglyStrategy setAppChannel(String appChannel) {
        this.appChannel = appChannel;
        return this;
    }

    public BuglyStrategy setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public BuglyStrategy setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
        return this;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppPackageName() {
        return appPackageName;
    }
}
