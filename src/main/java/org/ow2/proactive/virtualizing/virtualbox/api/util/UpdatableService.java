/*
 * Implemented by ISession and IVirtualBox, which refresh by notifying their listeners; only
 * IVirtualBox's refresh throws.
 */
package org.ow2.proactive.virtualizing.virtualbox.api.util;

import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;

/**
 * A proxy that can be asked to refresh its stale references.
 */
public interface UpdatableService
{
    void updateServiceRequest()
        throws VirtualServiceException;
}
