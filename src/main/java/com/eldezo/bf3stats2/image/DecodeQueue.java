/*
 * A blocking first-in first-out queue of image refs waiting to be shown from cache, where each
 * push replaces older entries aimed at the same target.
 */
package com.eldezo.bf3stats2.image;

import java.util.Iterator;
import java.util.LinkedList;

public class DecodeQueue {
    private LinkedList<ImageRef> items = new LinkedList<ImageRef>();

    public synchronized void push(ImageRef ref) {
        // Only the newest request per view or widget survives, e.g. a view asking for image A then
        // image B before decoding leaves just B queued.
        removeDuplicates(ref);
        items.add(ref);
        notify();
    }

    public synchronized ImageRef take() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }

        ImageRef result = items.removeFirst();
        notify();
        return result;
    }

    private void removeDuplicates(ImageRef ref) {
        Iterator<ImageRef> i = items.iterator();
        while (i.hasNext()) {
            ImageRef other = i.next();
            if (other.isSameTarget(ref)) {
                i.remove();
            }
        }
    }
}
