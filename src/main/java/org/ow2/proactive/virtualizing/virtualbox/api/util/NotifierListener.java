/*
 * update receives the notifier itself, so a listener can read new references from it.
 */
package org.ow2.proactive.virtualizing.virtualbox.api.util;

/**
 * Receives the events of the notifier it was added to.
 */
public interface NotifierListener<N, E>
{
    void update(N notifier, E event);
}
