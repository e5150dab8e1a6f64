/*
 * Manual driver that reads codec, width, height and uri from system properties. It prints
 * CodecSupport's answer for that codec and size, then loads the uri through ContentLoader and
 * prints what the callback receives. A latch holds the method open until the callback has run.
 */
package com.player;

import com.player.codec.CodecSupport;
import com.player.codec.ContentLoader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A caller of the library, run from the README:
 * mvn -B test -Dtest=Example -Duri=file:///tmp/notes.txt -Dcodec=video/avc -Dwidth=1920 -Dheight=1080
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws InterruptedException {
        String codec = System.getProperty("codec");
        // Integer.parseInt throws NumberFormatException when a width or height property is absent
        // or not a whole number, ending the run before anything is printed.
        int width = Integer.parseInt(System.getProperty("width"));
        int height = Integer.parseInt(System.getProperty("height"));
        System.out.println("isSupported(" + codec + ", " + width + ", " + height + "): "
                + CodecSupport.isSupported(codec, width, height));

        String uri = System.getProperty("uri");
        // The count of one is released by the single Success call. A file load calls back before
        // load returns, so the wait then ends at once. If no callback comes within 30 seconds, the
        // method simply returns.
        CountDownLatch done = new CountDownLatch(1);
        ContentLoader.load(uri, new ContentLoader.LoadCallback() {
            @Override
            public void Success(String data) {
                // A failed load hands over null, which prints as the text null.
                System.out.println("load(" + uri + "): " + data);
                done.countDown();
            }
        });
        // an http load calls back from another thread
        done.await(30, TimeUnit.SECONDS);
    }
}
