package com.google.ar.sceneform;

/*
 * Stand-in for Sceneform's hit test result (com.google.ar.sceneform, not served): the node a touch
 * hit, or null when it hit none.
 */
public class HitTestResult {
    private final Node node;

    HitTestResult(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }
}
