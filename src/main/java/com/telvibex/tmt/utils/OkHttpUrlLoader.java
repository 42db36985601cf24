/*
 * Plugs an OkHttp client into Glide as the network layer for GlideUrl models. Glide asks the
 * nested factory for a loader, and each loader hands every request to an OkHttpStreamFetcher built
 * on the loader's client. The no-argument factory lazily creates one process-wide client, so every
 * loader built from it shares the same client, and the factory never closes it.
 */
package com.telvibex.tmt.utils;

import android.content.Context;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    /**
     * {@inheritDoc}
     *
     * @param model
     * @param width
     * @param height
     */
    @Override
    public com.bumptech.glide.load.data.DataFetcher<InputStream> getResourceFetcher(com.bumptech.glide.load.model.GlideUrl model, int width, int height) {
        // The requested width and height are not passed on; the fetcher gets only the client and
        // the URL.
        return new OkHttpStreamFetcher(client, model);
    }

    public static class OkHttpLoaderFactory implements com.bumptech.glide.load.model.ModelLoaderFactory<com.bumptech.glide.load.model.GlideUrl, InputStream> {

        /**
         * Volatile so that the double-checked locking in getDefaultClient hands other threads a
         * fully constructed client.
         */
        private static volatile OkHttpClient sharedClient;
        private OkHttpClient client;

        private static OkHttpClient getDefaultClient() {
            if (sharedClient == null) {
                synchronized (OkHttpLoaderFactory.class) {
                    if (sharedClient == null) {
                        sharedClient = new OkHttpClient();
                    }
                }
            }
            return sharedClient;
        }

        public OkHttpLoaderFactory() {
            this(getDefaultClient());
        }

        public OkHttpLoaderFactory(OkHttpClient client) {
            this.client = client;
        }

        /**
         * {@inheritDoc}
         *
         * @param context
         * @param factories
         */
        @Override
        public com.bumptech.glide.load.model.ModelLoader<com.bumptech.glide.load.model.GlideUrl, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory factories) {
            return new OkHttpUrlLoader(client);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void teardown() {
            // Do nothing, this instance doesn't own the client.
        }
    }
}
