package com.brarilin.glt;

/**
 * 腾讯 bugly 配置文件
 */
public class BuglyConfig {
    //bugly
    public static final String APP_ID = "YOUR_BUGLY_APP_ID";
    /**
     * Both values are placeholders and must be replaced with the real Bugly app id and key before
     * crash reporting can work.
     */
    public static final String APP_KEY = "YOUR_BUGLY_APP_KEY";
}
