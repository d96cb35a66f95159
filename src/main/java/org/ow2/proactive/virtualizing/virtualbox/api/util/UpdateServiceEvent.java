package org.ow2.proactive.virtualizing.virtualbox.api.util;

/**
 * Tells listeners that their notifier has refreshed its references.
 */
public class UpdateServiceEvent
{
}
