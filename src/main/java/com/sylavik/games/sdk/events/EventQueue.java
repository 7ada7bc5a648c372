/*
 * A LinkedBlockingQueue fixed at a capacity; once full, offer fails and put blocks.
 */
package com.sylavik.games.sdk.events;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Pending events, bounded to the given capacity.
 */
public class EventQueue<E> extends LinkedBlockingQueue<E> {

    public EventQueue(int capacity) {
        super(capacity);
    }
}
