/*
 * Every call sends _this, the reference that IWebsessionManager_logon returned, over the shared
 * port and wraps the reply in a proxy built on the same port. updateServiceRequest replaces _this
 * with a fresh logon and only then notifies the machine listeners. The cached session object is
 * kept as it is through that refresh. The tests follow this order: getSessionObject, then
 * openExistingSession or openRemoteSession on a machine's UUID, then the session's console or
 * machine. failure is the shared wrapper that ISession also calls.
 */
package org.ow2.proactive.virtualizing.virtualbox.api;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.log4j.Logger;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.api.util.NotifierAdapter;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdatableService;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdateServiceEvent;
import org.ow2.proactive.virtualizing.virtualbox.www.InvalidObjectFault;
import org.ow2.proactive.virtualizing.virtualbox.www.RuntimeFault;
import org.ow2.proactive.virtualizing.virtualbox.www.VboxPortType;

/**
 * Proxy for the IVirtualBox object of one web session. It keeps the uri and credentials it
 * logged on with, so that it can log on again or be duplicated. The machines it hands out listen
 * to it.
 */
public class IVirtualBox extends NotifierAdapter<IVirtualBox, UpdateServiceEvent>
    implements UpdatableService
{
    private static final Logger logger = Logger.getLogger(IVirtualBox.class);
    /**
     * Current logon reference, and the only field that updateServiceRequest changes.
     */
    String _this = null;
    private VboxPortType port = null;
    private String uri = null, user = null, pwd = null;
    /**
     * Filled on the first getSessionObject call and never reset, so every caller of one
     * IVirtualBox shares one ISession and its listeners.
     */
    private ISession session = null;

    IVirtualBox(String _this, VboxPortType port, String uri, String user, String pwd)
    {
        this._this = _this;
        this.port = port;
        this.uri = uri;
        this.user = user;
        this.pwd = pwd;
    }

    public VboxPortType getPort()
    {
        return port;
    }

    public String getVersion()
        throws InvalidObjectFault, RuntimeFault
    {
        return port.IVirtualBox_getVersion(_this);
    }

    public ArrayList<IMachine> getMachines()
        throws InvalidObjectFault, RuntimeFault
    {
        ArrayList<IMachine> res = new ArrayList<IMachine>();
        // Builds one proxy per reference in the service's order and adds each as a listener, so
        // every call adds listeners again, even for machines that were already listed.
        for (String ref : port.IVirtualBox_getMachines(_this))
        {
            IMachine machine = new IMachine(ref, port, this);
            addListener(machine);
            res.add(machine);
        }
        return res;
    }

    /**
     * A RuntimeFault, such as an unknown name, is let through as it is.
     */
    public IMachine findMachine(String name)
        throws RuntimeFault, VirtualServiceException
    {
        try
        {
            IMachine res = new IMachine(port.IVirtualBox_findMachine(_this, name), port, this, name);
            addListener(res);
            return res;
        }
        catch (InvalidObjectFault e)
        {
            // The name goes into the message, for example "Cannot find vm1. " followed by the
            // fault text.
            throw failure(logger, e, "Cannot find " + name + ". ");
        }
    }

    /**
     * Logs on again with the same uri and credentials, giving a connection of its own.
     */
    public IVirtualBox duplicate()
        throws InvalidObjectFault, RuntimeFault
    {
        // The result has its own port, logon, listeners and session object, so it shares no state
        // with this instance.
        return VirtualBox.connect(uri, user, pwd);
    }

    /**
     * The one session object of this connection, the same on every call.
     */
    public ISession getSessionObject()
        throws VirtualServiceException
    {
        if (session == null)
        {
            try
            {
                session = new ISession(port.IWebsessionManager_getSessionObject(_this), port);
            }
            catch (Exception e)
            {
                throw failure(logger, e, "Cannot get the session object. ");
            }
        }
        return session;
    }

    public IProgress openRemoteSession(ISession session, UUID machineId, String type, String environment)
        throws VirtualServiceException
    {
        try
        {
            // machineId goes over the wire in UUID.toString form; the returned IProgress wraps the
            // service's progress reference on the same port.
            return new IProgress(port.IVirtualBox_openRemoteSession(_this, session._this, machineId.toString(), type,
                environment), port);
        }
        catch (Exception e)
        {
            throw failure(logger, e, "Cannot open a remote session. ");
        }
    }

    public void openExistingSession(ISession session, UUID machineId)
        throws VirtualServiceException
    {
        try
        {
            port.IVirtualBox_openExistingSession(_this, session._this, machineId.toString());
        }
        catch (Exception e)
        {
            throw failure(logger, e, "Cannot open the existing session. ");
        }
    }

    /**
     * Logs on again, takes the new reference and lets the machines look themselves up again.
     */
    public void updateServiceRequest()
        throws VirtualServiceException
    {
        try
        {
            // If the logon fails, _this keeps the old reference and no listener is notified.
            _this = port.IWebsessionManager_logon(user, pwd);
        }
        catch (Exception e)
        {
            throw failure(logger, e, "Cannot log on again. ");
        }
        // Listeners are told only after _this holds the new reference.
        notifyListeners(new UpdateServiceEvent());
    }

    static VirtualServiceException failure(Logger logger, Exception e, String message)
    {
        // The stack trace goes to standard error, not through log4j, and only when the caller's
        // logger has debug enabled.
        if (logger.isDebugEnabled())
        {
            e.printStackTrace();
        }
        // The message is the caller's prefix followed by the cause's message, for example "Cannot
        // log on again. " followed by "Connection refused". A cause with a null message ends the
        // text with "null".
        return new VirtualServiceException(e, message + e.getMessage());
    }
}
