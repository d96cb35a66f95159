/*
 * JAX-WS fault class: the fault text is kept as the exception message and the detail string as
 * faultInfo, and getFaultString returns that message.
 */
package org.ow2.proactive.virtualizing.virtualbox.www;

import javax.xml.ws.WebFault;

/**
 * A reference the web service does not know.
 */
@WebFault(name = "InvalidObjectFault", targetNamespace = "http://www.virtualbox.org/")
public class InvalidObjectFault extends Exception
{
    private final String faultInfo;

    public InvalidObjectFault(String message, String faultInfo)
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public String getFaultInfo()
    {
        return faultInfo;
    }

    public String getFaultString()
    {
        return getMessage();
    }
}
