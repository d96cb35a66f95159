/*
 * Base class for the proxies: listeners are kept in insertion order, duplicates included.
 * notifyListeners passes this cast to N, so N must be the subclass itself, as in
 * NotifierAdapter<ISession, UpdateServiceEvent>.
 */
package org.ow2.proactive.virtualizing.virtualbox.api.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its listeners in a list and hands each event to all of them, itself as the notifier.
 */
public class NotifierAdapter<N, E>
    implements Notifier
{
    private final List<NotifierListener<N, E>> listeners = new ArrayList<NotifierListener<N, E>>();

    public void addListener(NotifierListener<N, E> listener)
    {
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public void notifyListeners(E event)
    {
        for (NotifierListener<N, E> listener : listeners)
        {
            listener.update((N) this, event);
        }
    }
}
