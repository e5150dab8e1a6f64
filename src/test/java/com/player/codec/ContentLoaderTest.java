/*
 * Exercises ContentLoader's file and http paths against a temporary file and a local HttpServer
 * that serves a fixed two-line body at /notes.txt. Recorder keeps the data and thread of the one
 * Success call, so a test can check both the result and whether the callback ran on the calling
 * thread. A fresh server starts on a free port before each test and is stopped after it.
 */
package com.player.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentLoaderTest {
    private HttpServer server;
    private String base;

    /** Records what the loader hands on, and on which thread. */
    private static class Recorder extends ContentLoader.LoadCallback {
        /**
         * Counted down in Success, so http tests can wait on it and file tests can check that
         * getCount is already 0.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String data;
        Thread thread;

        @Override
        public void Success(String data) {
            this.data = data;
            thread = Thread.currentThread();
            done.countDown();
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 asks the system for any free port; the real one is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notes.txt", exchange -> {
            byte[] body = "line one\nline two".getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body, which matches its character count
            // here because the text is ASCII.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void loadFileJoinsLinesOnTheCallersThread() throws IOException {
        File file = File.createTempFile("notes", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "one\ntwo\nthree\n");

        Recorder recorder = new Recorder();
        ContentLoader.load("file://" + file.getAbsolutePath(), recorder);
        // The file's newlines are dropped, so the three lines come back as onetwothree, while the
        // http body keeps its newline.
        assertEquals("onetwothree", recorder.data);
        assertSame(Thread.currentThread(), recorder.thread);

        Recorder oneSlash = new Recorder();
        // A file: prefix with no slashes after it reaches the same file.
        ContentLoader.load("file:" + file.getAbsolutePath(), oneSlash);
        assertEquals("onetwothree", oneSlash.data);

        Recorder missing = new Recorder();
        ContentLoader.load("file://" + file.getAbsolutePath() + ".missing", missing);
        // A missing file still calls back, with null, and does so before load returns.
        assertEquals(0, missing.done.getCount());
        assertNull(missing.data);
    }

    @Test
    public void loadHttpCallsBackFromAnotherThread() throws InterruptedException {
        Recorder recorder = new Recorder();
        ContentLoader.load(base + "/notes.txt", recorder);
        // The http callback can arrive after load has returned, so the test waits on the latch for
        // up to ten seconds.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals("line one\nline two", recorder.data);
        assertNotSame(Thread.currentThread(), recorder.thread);
    }

    @Test
    public void fetchReturnsTheBodyOrNullOnFailure() {
        assertEquals("line one\nline two", ContentLoader.fetch(base + "/notes.txt"));
        // No context matches /absent, so the server answers 404, and fetch returns null.
        assertNull(ContentLoader.fetch(base + "/absent"));
    }
}
