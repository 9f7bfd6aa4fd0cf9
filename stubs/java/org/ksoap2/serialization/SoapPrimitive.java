// Stand-in for kSOAP2: a response value given as text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    /**
     * Unlike kSOAP2's, takes no namespace or name.
     */
    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
