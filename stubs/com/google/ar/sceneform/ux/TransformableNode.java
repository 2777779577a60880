package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

/*
 * Stand-in for Sceneform UX's transformable node (com.google.ar.sceneform.ux, not served): a node
 * of the fragment's transformation system. Nothing is drawn.
 */
public class TransformableNode extends Node {
    private final TransformationSystem transformationSystem;

    public TransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }
}
