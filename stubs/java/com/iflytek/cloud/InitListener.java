// Stand-in for the iFlytek speech SDK (not served by any registry reached here): told when the synthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
