/*
 * Wire names of machine states; the api MachineState converts them by upper-cased name.
 */
package org.ow2.proactive.virtualizing.virtualbox.www;

/**
 * A machine's state as the web service sends it.
 */
public enum MachineState
{
    Null, PoweredOff, Saved, Aborted, Running, Paused, Stuck, Starting, Stopping, Saving, Restoring, Discarding,
    SettingUp
}
