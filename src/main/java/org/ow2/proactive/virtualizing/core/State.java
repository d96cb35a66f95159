/*
 * Hypervisor-neutral machine states; the VirtualBox driver is tested to map Saved to PoweredOff
 * and Paused to Undefined.
 */
package org.ow2.proactive.virtualizing.core;

/**
 * The hypervisor-neutral states a virtual machine is reported in.
 */
public enum State
{
    Running, PoweredOff, Undefined
}
