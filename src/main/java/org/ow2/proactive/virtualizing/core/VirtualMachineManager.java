/*
 * Hands out machine handles for one hypervisor, either one found by name, which fails with
 * VirtualServiceException when unknown, or all registered ones.
 */
package org.ow2.proactive.virtualizing.core;

import java.util.ArrayList;

import org.ow2.proactive.virtualizing.core.error.VirtualServiceException;

/**
 * Hands out the virtual machines of one hypervisor.
 */
public interface VirtualMachineManager
{
    VirtualMachine getNewVM(String name)
        throws VirtualServiceException;

    ArrayList<? extends VirtualMachine> getVirtualMachines()
        throws VirtualServiceException;

    String getVersion();
}
