/*
 * Wraps a remote progress reference, as returned by IConsole.powerUp or when VirtualboxVM opens a
 * remote session, and lets the caller block on it through the same port. Unlike the other wrappers
 * it has no probe and no refresh listener, so a stale reference fails straight away and is
 * reported as VirtualServiceException.
 */
package org.ow2.proactive.virtualizing.virtualbox.api;

import org.apache.log4j.Logger;
import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;
import org.ow2.proactive.virtualizing.virtualbox.www.InvalidObjectFault;
import org.ow2.proactive.virtualizing.virtualbox.www.VboxPortType;

public class IProgress
{
    private static final Logger logger = Logger.getLogger(IProgress.class);
    /**
     * Progress reference string returned by the operation that created this object.
     */
    private String _this = null;
    /**
     * The port of the wrapper that created this object; it is never replaced, even when that
     * wrapper's port changes.
     */
    private VboxPortType port = null;

    public IProgress(String _this, VboxPortType port)
    {
        this._this = _this;
        this.port = port;
    }

    /**
     * The timeout is passed to the service. powerOn passes -1, which waits until the operation
     * finishes. Both fault kinds are rethrown as VirtualServiceException.
     */
    public void waitForCompletion(int timeout)
        throws VirtualServiceException
    {
        try
        {
            port.IProgress_waitForCompletion(_this, timeout);
        }
        catch (InvalidObjectFault e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            // An invalid progress reference and any other error produce the same message and
            // exception type, differing only in the wrapped cause.
            throw new VirtualServiceException(e, "Unable to serve the request." + e.getMessage());
        }
        catch (Exception e)
        {
            if (logger.isDebugEnabled())
            {
                e.printStackTrace();
            }
            throw new VirtualServiceException(e, "Unable to serve the request." + e.getMessage());
        }

    }
}
