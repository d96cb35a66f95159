/*
 * Wraps the remote console of a session, identified by the reference string _this, and calls the
 * web service port to power the machine up or down or to discard its current state. Every
 * operation first runs testService, which probes the reference and, on a failed probe, asks the
 * parent to refresh the service before one more try. As a listener of ISession it is told when the
 * session has been refreshed, and then adopts the session's port and reads a fresh console
 * reference from it. Its own updateServiceRequest only runs the probe, so a refresh request
 * reaching it is passed on to the parent when the probe fails.
 */
package org.ow2.proactive.virtualizing.virtualbox.api;

import org.apache.log4j.Logger;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.api.util.Notifier;
import org.ow2.proactive.virtualizing.virtualbox.api.util.NotifierAdapter;
import org.ow2.proactive.virtualizing.virtualbox.api.util.NotifierListener;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdatableService;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdateServiceEvent;
import org.ow2.proactive.virtualizing.virtualbox.www.InvalidObjectFault;
import org.ow2.proactive.virtualizing.virtualbox.www.VboxPortType;

public class IConsole extends NotifierAdapter<Notifier, UpdateServiceEvent>
    implements NotifierListener<ISession, UpdateServiceEvent>, UpdatableService
{
    private static final Logger logger = Logger.getLogger(IConsole.class);
    /**
     * Remote console reference; replaced in update() whenever the session is refreshed.
     */
    private String _this = null;
    private VboxPortType port = null;
    /**
     * Receives updateServiceRequest when a probe fails; it is the service expected to re-establish
     * the connection.
     */
    private UpdatableService parent = null;

    public IConsole(String _this, VboxPortType port, UpdatableService parent)
    {
        this._this = _this;
        this.port = port;
        this.parent = parent;
    }

    /**
     * Returns a progress handle on the same port; the caller decides whether to wait on it.
     */
    public IProgress powerUp()
        throws VirtualServiceException
    {
        testService();
        try
        {
            return new IProgress(port.IConsole_powerUp(_this), port);
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException("After several attempts the service is still unavailable." +
                e.getMessage());
        }
    }

    /**
     * The two catch branches differ only in the hint they give: an invalid object points at
     * vboxwebsrv settings, anything else at the network and the vboxwebsrv process.
     */
    public IProgress discardCurrentState()
        throws VirtualServiceException
    {
        testService();
        try
        {
            return new IProgress(port.IConsole_discardCurrentState(_this), port);
        }
        catch (InvalidObjectFault e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e, "After several attempts the service is still unavailable." +
                "\nCheck vboxwebsrv settings");
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e, "After several attempts the service is still unavailable." +
                "\nCheck network connection & vboxwebsrv process");
        }
    }

    public void powerDown()
        throws VirtualServiceException
    {
        // The probe runs first, so a stale console reference gets one refresh attempt before
        // powerDown is sent.
        testService();
        try
        {
            port.IConsole_powerDown(_this);
        }
        catch (InvalidObjectFault e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e, "After several attempts the service is still unavailable." +
                e.getMessage());
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e, "After several attempts the service is still unavailable." +
                e.getMessage());
        }
    }

    /**
     * Probes the reference with a getMachine call, at most twice. Each failed probe fires
     * updateServiceRequest on the parent before the next attempt, and the last failure is thrown.
     */
    void testService()
        throws VirtualServiceException
    {
        int tries = 2;
        while (tries != 0)
        {
            try
            {
                port.IConsole_getMachine(_this);
                return;
            }
            catch (Exception e)
            {
                // Trace: tries starts at 2; a failed first probe skips this throw, asks the parent
                // to refresh, and the finally block drops tries to 1; if the second probe also
                // fails, tries is 1 and the exception is thrown.
                if (tries == 1)
                {
                    throw new VirtualServiceException(e);
                }

                logger.info("Firing an updateServiceRequest from " + this + " to " + parent);
                // An exception thrown by the parent's refresh leaves the loop at once, so no
                // second probe is made.
                parent.updateServiceRequest();
            }
            finally
            {
                tries--;
            }
        }
    }

    /**
     * The port is compared by identity and swapped only when the session now holds a different
     * object.
     */
    public void update(ISession session, UpdateServiceEvent event)
    {
        VboxPortType newPort = session.getPort();
        if (port != newPort)
        {
            logger.debug("Updating ServicePort object in " + this);
            port = newPort;
        }
        try
        {
            logger.debug("Updating RemoteObjectRef in " + this);
            // The new console reference is read through the session's reference, so the session
            // must already have been updated itself.
            this._this = port.ISession_getConsole(session._this);
        }
        catch (Exception e)
        {
            // On failure the old reference is kept and only logged; the next testService call will
            // notice it and ask for a refresh.
            logger.error("Unable to update IConsole's id while updating: " + e);
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * No refresh is done here; the probe runs, and a failed probe forwards the request to this
     * object's parent.
     */
    public void updateServiceRequest()
        throws VirtualServiceException
    {
        this.testService();
    }
}
