/*
 * Wraps the session object reference of one web session and turns each service call into a value
 * or a new proxy on the same port. Any failure is wrapped through IVirtualBox.failure, so callers
 * only see VirtualServiceException. The console and mutable machine it builds are added as its
 * listeners, so updateServiceRequest reaches them, while the session's own reference never
 * changes. IVirtualBox reads _this directly when it opens a remote or existing session on this
 * object.
 */
package org.ow2.proactive.virtualizing.virtualbox.api;

import org.apache.log4j.Logger;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.api.util.NotifierAdapter;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdatableService;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdateServiceEvent;
import org.ow2.proactive.virtualizing.virtualbox.www.SessionState;
import org.ow2.proactive.virtualizing.virtualbox.www.VboxPortType;

/**
 * Proxy for the session object of a web session. The console and mutable machine it hands out
 * listen to it, so they re-read their references from it on update.
 */
public class ISession extends NotifierAdapter<ISession, UpdateServiceEvent>
    implements UpdatableService
{
    private static final Logger logger = Logger.getLogger(ISession.class);
    /**
     * Service reference of this session object, left package-visible so that IVirtualBox can pass
     * it when it opens a session.
     */
    String _this = null;
    private VboxPortType port = null;

    public ISession(String _this, VboxPortType port)
    {
        this._this = _this;
        this.port = port;
    }

    public VboxPortType getPort()
    {
        return port;
    }

    public SessionState getState()
        throws VirtualServiceException
    {
        try
        {
            return port.ISession_getState(_this);
        }
        catch (Exception e)
        {
            throw IVirtualBox.failure(logger, e, "Cannot get the session's state. ");
        }
    }

    public IConsole getConsole()
        throws VirtualServiceException
    {
        try
        {
            // Every call fetches a new console reference and adds one more listener, so repeated
            // calls grow the listener list.
            IConsole res = new IConsole(port.ISession_getConsole(_this), port, this);
            addListener(res);
            return res;
        }
        catch (Exception e)
        {
            throw IVirtualBox.failure(logger, e, "Cannot get the session's console. ");
        }
    }

    public IMutableMachine getMachine()
        throws VirtualServiceException
    {
        try
        {
            IMutableMachine res = new IMutableMachine(port.ISession_getMachine(_this), port, this);
            addListener(res);
            return res;
        }
        catch (Exception e)
        {
            throw IVirtualBox.failure(logger, e, "Cannot get the session's machine. ");
        }
    }

    /**
     * Nothing of its own is refreshed; the event only reaches the console and machine proxies
     * built by this session.
     */
    public void updateServiceRequest()
    {
        notifyListeners(new UpdateServiceEvent());
    }
}
