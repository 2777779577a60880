package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

/*
 * Stand-in for Sceneform's scene node (com.google.ar.sceneform, not served): its place in the scene
 * graph, its local position, rotation and scale and its renderable. Nothing is drawn.
 */
public class Node extends NodeParent {
    private NodeParent parent;
    private Vector3 localPosition = new Vector3(0f, 0f, 0f);
    private Quaternion localRotation = new Quaternion();
    private Vector3 localScale = new Vector3(1f, 1f, 1f);
    private Renderable renderable;

    /** Moves the node under the parent (a scene or a node), or out of the scene graph for null. */
    public void setParent(NodeParent newParent) {
        if (parent == newParent) {
            return;
        }
        if (parent != null) {
            parent.detach(this);
        }
        parent = newParent;
        if (newParent != null) {
            newParent.attach(this);
        }
    }

    public void setLocalPosition(Vector3 position) {
        localPosition = position;
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = rotation;
    }

    public void setLocalScale(Vector3 scale) {
        localScale = scale;
    }

    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
    }
}
