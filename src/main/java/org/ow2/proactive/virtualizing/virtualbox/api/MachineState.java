/*
 * Upper-case mirror of the wire MachineState; convert maps by name, so PoweredOff becomes
 * POWEREDOFF, and both enums must keep matching constants.
 */
package org.ow2.proactive.virtualizing.virtualbox.api;

/**
 * The machine states of the web service, named in upper case.
 */
public enum MachineState
{
    NULL, POWEREDOFF, SAVED, ABORTED, RUNNING, PAUSED, STUCK, STARTING, STOPPING, SAVING, RESTORING, DISCARDING,
    SETTINGUP;

    public static MachineState convert(org.ow2.proactive.virtualizing.virtualbox.www.MachineState state)
    {
        return valueOf(state.name().toUpperCase());
    }
}
