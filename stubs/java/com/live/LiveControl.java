// Stand-in for the Hikvision player of the VMS SDK's demo (not served by any registry reached here).
// It shows nothing but keeps its state (0 stopped, 2 playing) and calls back 10002 when a live
// stream with an address starts, 10006 when there is no address.
package com.live;

import android.content.Context;
import android.view.SurfaceView;

public class LiveControl {
    private static final int LIVE_INIT = 0;
    private static final int LIVE_PLAY = 2;
    private static final int MSG_RTSP_FAIL = 10006;
    private static final int MSG_PLAY_SUCCESS = 10002;
    private LiveCallBack callBack;
    private String url;
    private int state = LIVE_INIT;

    public LiveControl(Context context) {
    }

    public void setLiveCallBack(LiveCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLiveParams(String url, String userName, String password) {
        this.url = url;
    }

    public int getLiveState() {
        return state;
    }

    public void startLive(SurfaceView surfaceView) {
        if (url == null || url.isEmpty()) {
            send(MSG_RTSP_FAIL);
            return;
        }
        state = LIVE_PLAY;
        send(MSG_PLAY_SUCCESS);
    }

    public void stop() {
        state = LIVE_INIT;
    }

    private void send(int message) {
        if (callBack != null) {
            callBack.onMessageCallback(message);
        }
    }
}
