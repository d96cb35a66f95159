/*
 * Session states as the service sends them; ISession.getState returns them unchanged.
 */
package org.ow2.proactive.virtualizing.virtualbox.www;

/**
 * A session's state as the web service sends it.
 */
public enum SessionState
{
    Null, Closed, Open, Spawning, Closing
}
