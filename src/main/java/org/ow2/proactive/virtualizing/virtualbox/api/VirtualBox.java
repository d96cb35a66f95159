/*
 * Builds a JAX-WS client without a WSDL: service and port are named in the VirtualBox namespace
 * and bound to the given uri with SOAP 1.1 over HTTP. A logon on that port yields the IVirtualBox
 * proxy.
 */
package org.ow2.proactive.virtualizing.virtualbox.api;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.soap.SOAPBinding;

import org.ow2.proactive.virtualizing.virtualbox.www.InvalidObjectFault;
import org.ow2.proactive.virtualizing.virtualbox.www.RuntimeFault;
import org.ow2.proactive.virtualizing.virtualbox.www.VboxPortType;

/**
 * Opens web sessions with the VirtualBox web service.
 */
public class VirtualBox
{
    private static final String NAMESPACE = "http://www.virtualbox.org/";
    private static final QName SERVICE = new QName(NAMESPACE, "vboxService");
    private static final QName PORT = new QName(NAMESPACE, "vboxServicePort");

    /**
     * Builds a SOAP client for the service at uri and logs on with user and pwd.
     */
    public static IVirtualBox connect(String uri, String user, String pwd)
        throws InvalidObjectFault, RuntimeFault
    {
        Service service = Service.create(SERVICE);
        // The endpoint is only recorded here; nothing is sent until the logon below, so an
        // unreachable uri fails there with a runtime exception, not a declared fault.
        service.addPort(PORT, SOAPBinding.SOAP11HTTP_BINDING, uri);
        VboxPortType port = service.getPort(PORT, VboxPortType.class);
        return new IVirtualBox(port.IWebsessionManager_logon(user, pwd), port, uri, user, pwd);
    }
}
