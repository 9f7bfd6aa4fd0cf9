// Stand-in for the Hikvision VMS SDK (not served by any registry reached here): a platform record the app holds but never reads.
package com.hikvision.vmsnetsdk;

public class LineInfo {
}
