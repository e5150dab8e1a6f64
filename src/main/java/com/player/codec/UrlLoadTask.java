/*
 * Wraps a single ContentLoader.fetch of a URI as a Runnable, and running it passes the fetched
 * body straight to the callback's Success.
 */
package com.player.codec;

/**
 * Fetches a URI and hands the body, or null when the fetch fails, to the callback.
 */
public class UrlLoadTask implements Runnable {
    private final String uri;
    private final ContentLoader.LoadCallback callback;

    public UrlLoadTask(String uri, ContentLoader.LoadCallback callback) {
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.Success(ContentLoader.fetch(uri));
    }
}
