/*
 * A blocking queue of image refs awaiting download or scaling, with no duplicate removal.
 */
package com.eldezo.bf3stats2.image;

import java.util.LinkedList;

public class DownloadQueue {
    private final LinkedList<ImageRef> items = new LinkedList<ImageRef>();

    public synchronized ImageRef take() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }

        notify();
        // take returns the most recently pushed ref, so the newest request is served first.
        return items.removeLast();
    }

    public synchronized void push(ImageRef ref) {
        items.add(ref);
        notify();
    }
}
