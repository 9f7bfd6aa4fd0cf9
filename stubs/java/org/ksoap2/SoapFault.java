// Stand-in for kSOAP2: the fault a SOAP 1.2 response carries.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String reason) {
        super(reason);
    }
}
