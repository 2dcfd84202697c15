/*
 * Starts a DownloadWorker and a DecodeWorker over the app's image loader, each on its own thread.
 * It interrupts each at once and requires it to have ended within five seconds.
 */
package com.eldezo.bf3stats2.image;

import static org.junit.Assert.assertFalse;

import com.eldezo.bf3stats2.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The loader's two workers, each run on its own thread over the app's (empty) queues.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageWorkersTest {

    @Test
    public void idleWorkersStopWhenInterrupted() throws Exception {
        ImageLoader loader = App.getInstance().getImageLoader();
        Thread download = new Thread(new DownloadWorker(loader));
        Thread decode = new Thread(new DecodeWorker(loader));
        for (Thread worker : new Thread[] { download, decode }) {
            // Daemon, so a worker that ignores the interrupt fails only the assertion and does not
            // keep the test JVM alive.
            worker.setDaemon(true);
            worker.start();
            worker.interrupt();
            worker.join(5000);
            assertFalse(worker.isAlive());
        }
    }
}
