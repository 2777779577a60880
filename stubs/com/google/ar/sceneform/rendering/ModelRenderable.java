package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

/*
 * Stand-in for Sceneform's 3D model renderable (com.google.ar.sceneform.rendering, not served). The
 * builder reads the model from its source (a raw resource or a stream) and gives the renderable, or
 * fails when the source can't be read. The model is not parsed or drawn.
 */
public class ModelRenderable extends Renderable {
    private final byte[] model;

    private ModelRenderable(byte[] model) {
        this.model = model;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Callable<InputStream> source;

        public Builder setSource(final Context context, final int resourceId) {
            source = new Callable<InputStream>() {
                @Override
                public InputStream call() {
                    return context.getResources().openRawResource(resourceId);
                }
            };
            return this;
        }

        public Builder setSource(Context context, Callable<InputStream> inputStreamCreator) {
            source = inputStreamCreator;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> result = new CompletableFuture<ModelRenderable>();
            try {
                if (source == null) {
                    throw new IllegalStateException("ModelRenderable source is not set");
                }
                InputStream in = source.call();
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    result.complete(new ModelRenderable(bytes.toByteArray()));
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                result.completeExceptionally(e instanceof IOException ? e : new IOException(e));
            }
            return result;
        }
    }
}
