package com.ixberia.events;

/**
 * Its class object is the lock under which events are sent one at a time.
 */
public final class IxberiaEventService {
}
