// Stand-in for the Hikvision VMS SDK (not served by any registry reached here): what a login gives back.
package com.hikvision.vmsnetsdk;

public class ServInfo {
    public String sessionID;
}
