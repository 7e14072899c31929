// Stand-in for the analytics SDK's agent (com.eguan.monitor.EguanMonitorAgent): records nothing.
package com.eguan.monitor;

import android.content.Context;

public class EguanMonitorAgent {

    private static final EguanMonitorAgent INSTANCE = new EguanMonitorAgent();

    public static EguanMonitorAgent getInstance() {
        return INSTANCE;
    }

    public void initEguan(Context context, String appKey, String channel) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onKillProcess(Context context) {
    }
}
