/*
 * Wraps the writable machine reference that an ISession hands out, and uses it to set guest
 * properties on the machine. setGuestProperty probes the reference first, then tries up to three
 * service calls in turn and stops at the first that succeeds. As a listener of ISession it adopts
 * the session's port and reads a fresh machine reference from the session when the session is
 * refreshed. Failed probes are reported to the stored session through updateServiceRequest, and
 * the public getters and setters let the reference, port and session be read or replaced directly.
 */
package org.ow2.proactive.virtualizing.virtualbox.api;

import org.apache.log4j.Logger;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.api.util.NotifierListener;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdatableService;
import org.ow2.proactive.virtualizing.virtualbox.api.util.UpdateServiceEvent;
import org.ow2.proactive.virtualizing.virtualbox.www.InvalidObjectFault;
import org.ow2.proactive.virtualizing.virtualbox.www.VboxPortType;

public class IMutableMachine
    implements NotifierListener<ISession, UpdateServiceEvent>
{
    private static final Logger logger = Logger.getLogger(IMutableMachine.class);
    /**
     * Remote machine reference as seen through the session; replaced by update() or set_this.
     */
    private String _this = null;
    private VboxPortType port = null;
    /**
     * Held as UpdatableService, so after setSession the refresh target can be a service other than
     * the ISession passed to the constructor.
     */
    private UpdatableService session = null;

    public IMutableMachine(String _this, VboxPortType port, ISession session)
    {
        this._this = _this;
        this.port = port;
        this.session = session;
    }

    public void update(ISession notifier, UpdateServiceEvent event)
    {
        // The port is compared by identity and swapped only when the session now holds a different
        // object.
        VboxPortType newPort = notifier.getPort();
        if (port != newPort)
        {
            logger.debug("Updating ServicePort object in " + this);
            port = newPort;
        }
        try
        {
            logger.debug("Updating RemoteObjectRef in " + this);
            // The fresh reference is read through the notifying session's own reference, so that
            // session must already have been updated.
            this._this = port.ISession_getMachine(notifier._this);
        }
        catch (Exception e)
        {
            // On failure the old reference is kept and only logged; the next setGuestProperty
            // probe will ask for a refresh.
            logger.error("Unable to update IMachine's id: " + e);
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Probes with IMachine_getName, because this reference is addressed with the same IMachine
     * calls. It makes at most two probes: a first failure asks the session to refresh, a second
     * one is thrown.
     */
    private void testService()
        throws VirtualServiceException
    {
        int tries = 2;
        while (tries != 0)
        {
            try
            {
                port.IMachine_getName(_this);
                return;
            }
            catch (Exception e)
            {
                if (tries == 1)
                {
                    throw new VirtualServiceException(e);
                }

                logger.info("Firing an updateServiceRequest from " + this);
                // If the session's refresh throws, that exception propagates and the second probe
                // is not made.
                session.updateServiceRequest();
            }
            finally
            {
                // Runs on every path, so the first failure leaves exactly one more try and the
                // second failure throws.
                tries--;
            }
        }
    }

    public void setGuestProperty(String key, String value)
        throws VirtualServiceException
    {
        testService();
        try
        {
            // First attempt; on any exception the next two calls are tried, differing only in the
            // fourth argument, null and then the empty string.
            port.IMachine_setGuestPropertyValue(_this, key, value);
            return;
        }
        catch (Exception e)
        {
            try
            {
                // Reached only when the value-only call threw; its exception is discarded.
                port.IMachine_setGuestProperty(_this, key, value, null);
                return;
            }
            catch (Exception ex)
            {
                try
                {
                    // Last attempt; only its exception reaches the caller, so the reasons for the
                    // two earlier failures are lost.
                    port.IMachine_setGuestProperty(_this, key, value, "");
                    return;
                }
                catch (InvalidObjectFault exc)
                {
                    if (logger.isDebugEnabled())
                    {
                        exc.printStackTrace();
                    }
                    throw new VirtualServiceException(exc, "Unable to setGuestProperty. " + exc.getMessage());
                }
                catch (Exception exc)
                {
                    if (logger.isDebugEnabled())
                    {
                        exc.printStackTrace();
                    }
                    throw new VirtualServiceException(exc, "Unable to setGuestProperty. " + exc.getMessage());
                }

            }
        }

    }

    /**
     * @return the _this
     */
    public String get_this()
    {
        return _this;
    }

    /**
     * @param _this the _this to set
     */
    public void set_this(String _this)
    {
        // Replaces the reference without a probe; the next setGuestProperty checks it through
        // testService.
        this._this = _this;
    }

    /**
     * @return the port
     */
    public VboxPortType getPort()
    {
        return port;
    }

    /**
     * @param port the port to set
     */
    public void setPort(VboxPortType port)
    {
        // Swapped without a probe, as in update(); later calls and probes go through this port.
        this.port = port;
    }

    /**
     * @return the session
     */
    public UpdatableService getSession()
    {
        return session;
    }

    /**
     * @param session the session to set
     */
    public void setSession(UpdatableService session)
    {
        // Later failed probes send their refresh request to this service instead.
        this.session = session;
    }

}
