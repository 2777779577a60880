package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Sceneform (com.google.ar.sceneform, not served by the registry): a scene graph node
 * that holds children. Sceneform's renderer is not rebuilt: nothing is drawn.
 */
public abstract class NodeParent {
    private final List<Node> children = new ArrayList<Node>();

    public final void addChild(Node child) {
        child.setParent(this);
    }

    void attach(Node child) {
        children.add(child);
    }

    void detach(Node child) {
        children.remove(child);
    }
}
