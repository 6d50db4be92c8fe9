package com.ixreno.pos.sdk.blereader;

// Written for this project from its callers: the SDK's Event (an event group) was not in the tree.

/**
 * An event group: GATT callbacks set event bits, BLEReader's sending thread waits for them.
 */
class Event {
    private int events;

    /** name: what the group is for, for the reader of the code only. */
    Event(String name) {
    }

    synchronized void Set_Events(int bits) {
        events |= bits;
        notifyAll();
    }

    synchronized void Clear_Events() {
        events = 0;
    }

    /**
     * Waits up to timeout_ms for any of the wanted bits (-1: any bit). On success the bits found
     * are written to out_events[0], taken from the group, and 0 is returned; on timeout -1.
     */
    synchronized int Retrieve_Events(int wanted, int[] out_events, int timeout_ms) {
        long deadline = System.currentTimeMillis() + timeout_ms;
        while ((events & wanted) == 0) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0)
                return -1;
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        out_events[0] = events & wanted;
        events &= ~wanted;
        return 0;
    }
}
