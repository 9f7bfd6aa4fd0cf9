// Stand-in for kSOAP2: POSTs a SOAP 1.2 envelope with java.net.HttpURLConnection and reads the answer.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * Unlike kSOAP2, ignores soapAction and the envelope's version: the request is always SOAP
     * 1.2, built from bodyOut's toXml.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\""
                + SoapEnvelope.ENV12 + "\"><soap12:Body>" + ((SoapObject) envelope.bodyOut).toXml()
                + "</soap12:Body></soap12:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(request.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null || (status >= 300 && status != 500)) {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }
            envelope.bodyIn = parse(read(in));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toByteArray();
    }

    /** The first child of the response element as a SoapPrimitive, or a SoapFault. */
    private static Object parse(byte[] body) throws IOException, XmlPullParserException {
        // kSOAP2 builds the whole body into objects; here only the first element at depth 4
        // (Envelope, Body, response, result) is kept, as text.
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new ByteArrayInputStream(body), "UTF-8");
        boolean fault = false;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if ("Fault".equals(parser.getName())) {
                fault = true;
            } else if (fault && "Text".equals(parser.getName())) {
                return new SoapFault(parser.nextText());
            } else if (!fault && parser.getDepth() == 4) {
                return new SoapPrimitive(parser.nextText());
            }
        }
        return fault ? new SoapFault("SOAP fault") : null;
    }
}
