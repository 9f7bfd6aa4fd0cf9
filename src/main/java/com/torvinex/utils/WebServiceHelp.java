/*
 * Wraps ksoap2 for the app's SOAP calls. CallWebService builds a request from a method name and
 * string parameters, sends it synchronously and returns the primitive response as text, or null.
 * waitToRetry gives callers a bounded pause between attempts. Both block the calling thread, so
 * they belong off the main thread.
 */
package com.torvinex.utils;

import android.os.SystemClock;

import java.io.IOException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceHelp {
	/** After a failed call: whether to try it again, at most three times, each after a second's wait. */
	public static boolean waitToRetry(int retriesDone) {
		// A retriesDone of 0, 1 or 2 waits and returns true; at 3 it returns false at once. A
		// caller that retries while this returns true therefore makes at most four calls.
		if (retriesDone >= 3) {
			return false;
		}
		// Android's SystemClock.sleep keeps sleeping through interrupts, so the wait is always a
		// full second.
		SystemClock.sleep(1000);
		return true;
	}

	/** Calls the accident service, as RoadlistActivity does for its first request. */
	public static String CallWebService(String MethodName, Map<String, String> Params) {
		return CallWebService("http://tempuri.org/", "http://203.0.113.10/ZHGSService.asmx", MethodName, Params);
	}

	/** The response text, or null when the call fails. */
	public static String CallWebService(String Namespace, String url, String MethodName, Map<String, String> Params) {
		SoapObject request = new SoapObject(Namespace, MethodName);
		if (Params != null) {
			// Properties follow the map's iteration order, which for a HashMap is not the
			// insertion order.
			for (Map.Entry<String, String> entry : Params.entrySet()) {
				request.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = request;
		// dotNet switches ksoap2 to the encoding that .NET-style services expect.
		envelope.dotNet = true;
		try {
			new HttpTransportSE(url).call(null, envelope);
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			// An empty response gives null instead of a string.
			return result == null ? null : result.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}
}
