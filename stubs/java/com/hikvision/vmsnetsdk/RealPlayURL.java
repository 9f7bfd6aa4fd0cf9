// Stand-in for the Hikvision VMS SDK (not served by any registry reached here): a camera's live stream address.
package com.hikvision.vmsnetsdk;

public class RealPlayURL {
    public String url1;
}
