/*
 * Stand-in for the kSOAP2 library's SoapEnvelope: the SOAP version and the outgoing (bodyOut) and
 * incoming (bodyIn) body. The XML is written and read by HttpTransportSE.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
