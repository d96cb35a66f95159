/*
 * Contract used by the core layer; the VirtualBox tests expect powerOn and powerOff to return
 * false when the machine is already in the target state.
 */
package org.ow2.proactive.virtualizing.core;

import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;

/**
 * A virtual machine that can be powered on and off and report its state.
 */
public interface VirtualMachine
{
    boolean powerOn()
        throws VirtualServiceException;

    boolean powerOff()
        throws VirtualServiceException;

    State getState()
        throws VirtualServiceException;

    String getName();
}
