/*
 * Stand-in for the kSOAP2 library's SoapFault: thrown by HttpTransportSE.call when the server
 * answers with a soap:Fault. The message is the fault's faultstring.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
