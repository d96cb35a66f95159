package org.ow2.proactive.virtualizing.virtualbox.api.util;

/**
 * What holds listeners and notifies them.
 */
public interface Notifier
{
}
