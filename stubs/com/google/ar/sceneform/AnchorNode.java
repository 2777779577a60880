package com.google.ar.sceneform;

import com.google.ar.core.Anchor;

/*
 * Stand-in for Sceneform's anchor node (com.google.ar.sceneform, not served): a node placed at an
 * ARCore anchor. Nothing is drawn.
 */
public class AnchorNode extends Node {
    private Anchor anchor;

    public AnchorNode() {
    }

    public AnchorNode(Anchor anchor) {
        this.anchor = anchor;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }
}
