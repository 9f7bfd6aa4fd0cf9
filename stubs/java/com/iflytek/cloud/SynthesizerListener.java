// Stand-in for the iFlytek speech SDK (not served by any registry reached here): told of speaking's progress.
package com.iflytek.cloud;

public interface SynthesizerListener {
}
