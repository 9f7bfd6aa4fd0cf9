// Stand-in for kSOAP2: the envelope that HttpTransportSE fills with the response.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The text of the response's result element, null when there is none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        // Gives bodyIn as is; kSOAP2 returns its first property.
        return bodyIn;
    }
}
