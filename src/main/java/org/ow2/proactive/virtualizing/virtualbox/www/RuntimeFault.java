/*
 * Fault class for service-side errors: faultInfo keeps the detail string and getFaultReason
 * returns the message, which failure appends to its own text.
 */
package org.ow2.proactive.virtualizing.virtualbox.www;

import javax.xml.ws.WebFault;

/**
 * A failure reported by the web service.
 */
@WebFault(name = "RuntimeFault", targetNamespace = "http://www.virtualbox.org/")
public class RuntimeFault extends Exception
{
    private final String faultInfo;

    public RuntimeFault(String message, String faultInfo)
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public String getFaultInfo()
    {
        return faultInfo;
    }

    public String getFaultReason()
    {
        return getMessage();
    }
}
