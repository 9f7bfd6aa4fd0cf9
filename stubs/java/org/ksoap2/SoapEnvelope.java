// Stand-in for kSOAP2 (not served by any registry reached here): a small SOAP 1.2 client.
package org.ksoap2;


public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    /** The request, written as the body's only element. */
    public Object bodyOut;
    /** The body's first element of the response, or the fault it held. */
    public Object bodyIn;

    /**
     * Ignores the version, unlike kSOAP2, which keeps it.
     */
    public SoapEnvelope(int version) {
    }
}
