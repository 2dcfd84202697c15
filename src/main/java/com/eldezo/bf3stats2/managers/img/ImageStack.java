/*
 * Holds pending image requests as a blocking last-in, first-out stack whose monitor is shared by
 * all callers: offer appends at the tail, while poll and peek wait until it is non-empty and then
 * read the tail, so the newest request is served first.
 */
package com.eldezo.bf3stats2.managers.img;

import java.util.Iterator;
import java.util.LinkedList;

public class ImageStack {
    private final LinkedList<ImageRef> stack = new LinkedList<ImageRef>();

    public synchronized ImageRef poll() throws InterruptedException {
        while (stack.isEmpty())
            wait();
        ImageRef imageRef = stack.removeLast();
        // Drops every queued request that hasSameView matches, so older requests for the same view
        // are not served later.
        removeDuplicates(imageRef);
        notify();
        return imageRef;
    }

    public synchronized ImageRef peek() throws InterruptedException {
        while (stack.isEmpty())
            wait();
        ImageRef imageRef = stack.getLast();
        notify();
        return imageRef;
    }

    public synchronized void offer(ImageRef imageRef) {
        stack.add(imageRef);
        notify();
    }

    private void removeDuplicates(ImageRef imageRef) {
        Iterator<ImageRef> iterator = stack.iterator();
        while (iterator.hasNext()) {
            ImageRef other = iterator.next();
            if (other.hasSameView(imageRef))
                iterator.remove();
        }
    }
}
