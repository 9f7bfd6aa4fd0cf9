// Stand-in for the Hikvision VMS SDK (not served by any registry reached here): the camera platform. A login with a user and a password opens a
// session; a camera's stream address is made from the platform address and the camera id.
package com.hikvision.vmsnetsdk;

import android.net.Uri;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class VMSNetSDK {
    private static final VMSNetSDK INSTANCE = new VMSNetSDK();
    private boolean log;

    public static VMSNetSDK getInstance() {
        return INSTANCE;
    }

    public void openLog(boolean open) {
        log = open;
    }

    public boolean login(String address, String userName, String password, int lineId, String mac, ServInfo servInfo) {
        // Accepts any non-empty user and password without contacting the address; the Hikvision
        // SDK logs in to that platform.
        boolean ok = userName != null && !userName.isEmpty() && password != null && !password.isEmpty();
        if (ok) {
            servInfo.sessionID = UUID.randomUUID().toString();
        }
        if (log) {
            Log.i("VMSNetSDK", "login " + userName + "@" + address + (ok ? " ok" : " refused"));
        }
        return ok;
    }

    public boolean getRealPlayURL(String address, String sessionId, String cameraId, int streamType, RealPlayURL url) {
        if (sessionId == null || sessionId.isEmpty() || cameraId == null || cameraId.isEmpty()) {
            return false;
        }
        url.url1 = "rtsp://" + Uri.parse(address).getHost() + ":554/" + cameraId + "?stream=" + streamType + "&session=" + sessionId;
        return true;
    }

    public boolean getControlUnitList(String address, String sessionId, int controlUnitId, int numPerPage, int curPage,
                                      List<ControlUnitInfo> list) {
        // Leaves the list empty here; the real SDK fills it.
        return sessionId != null && !sessionId.isEmpty();
    }

    public boolean sendStopPTZCmd(String address, int port, String sessionId, String cameraId) {
        return sessionId != null && !sessionId.isEmpty();
    }
}
