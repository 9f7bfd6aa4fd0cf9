// Stand-in for the Baidu location SDK (not served by any registry reached here): how often the client asks for a fix.
package com.baidu.location;

public class LocationClientOption {
    public static final int GpsFirst = 1;
    int scanSpan = 1000;

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }

    public void setProdName(String prodName) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
