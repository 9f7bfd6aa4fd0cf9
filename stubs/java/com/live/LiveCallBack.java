// Stand-in for the Hikvision player of the VMS SDK's demo (not served by any registry reached here):
// receives the player's messages.
package com.live;

public interface LiveCallBack {
    void onMessageCallback(int messageID);
}
