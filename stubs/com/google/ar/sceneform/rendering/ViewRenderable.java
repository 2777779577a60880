package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.CompletableFuture;

/*
 * Stand-in for Sceneform's view renderable (com.google.ar.sceneform.rendering, not served): an
 * Android view shown on a node, with its vertical alignment. The view is laid out in a view of its
 * own (as Sceneform renders it into a texture); nothing is drawn in the scene.
 */
public class ViewRenderable extends Renderable {

    public enum VerticalAlignment { BOTTOM, CENTER }

    private final View view;
    private final VerticalAlignment verticalAlignment;

    private ViewRenderable(View view, VerticalAlignment verticalAlignment) {
        this.view = view;
        this.verticalAlignment = verticalAlignment;
    }

    public View getView() {
        return view;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Context context;
        private View view;
        private VerticalAlignment verticalAlignment = VerticalAlignment.BOTTOM;

        public Builder setView(Context context, View view) {
            this.context = context;
            this.view = view;
            return this;
        }

        public Builder setVerticalAlignment(VerticalAlignment verticalAlignment) {
            this.verticalAlignment = verticalAlignment;
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            CompletableFuture<ViewRenderable> result = new CompletableFuture<ViewRenderable>();
            if (view == null) {
                result.completeExceptionally(new IllegalStateException("ViewRenderable view is not set"));
            } else {
                new FrameLayout(context).addView(view);
                result.complete(new ViewRenderable(view, verticalAlignment));
            }
            return result;
        }
    }
}
