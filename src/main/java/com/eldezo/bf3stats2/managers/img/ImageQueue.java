/*
 * A blocking FIFO of image refs. offer first removes any queued ref with the same target view, so
 * each view has at most its latest request pending, and poll waits until an item exists.
 */
package com.eldezo.bf3stats2.managers.img;

import java.util.Iterator;
import java.util.LinkedList;

public class ImageQueue {

	private LinkedList<ImageRef> queue = new LinkedList<ImageRef>();

	public synchronized void offer(ImageRef imageRef) {
		removeDuplicates(imageRef);
		queue.add(imageRef);
		notify();
	}

	public synchronized ImageRef poll() throws InterruptedException {
		while (queue.isEmpty()) {
			// The loop guards against spurious wakeups; an interrupt during wait throws
			// InterruptedException to the caller.
			wait();
		}

		ImageRef result = queue.removeFirst();
		notify();
		return result;
	}

	private void removeDuplicates(ImageRef imageRef) {
		for (Iterator<ImageRef> it = queue.iterator(); it.hasNext(); ) {
			ImageRef check = it.next();
			if (check.hasSameView(imageRef)) {
				it.remove();
			}
		}
	}
}
