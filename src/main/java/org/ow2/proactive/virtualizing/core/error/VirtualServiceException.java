/*
 * Checked exception wrapping every hypervisor failure; the two-argument constructor takes the
 * cause first and the message second, the reverse of Exception's order.
 */
package org.ow2.proactive.virtualizing.core.error;

/**
 * Any failure met while driving a hypervisor.
 */
public class VirtualServiceException extends Exception
{
    public VirtualServiceException(String message)
    {
        super(message);
    }

    public VirtualServiceException(Throwable cause)
    {
        super(cause);
    }

    public VirtualServiceException(Throwable cause, String message)
    {
        super(message, cause);
    }
}
