package com.google.ar.sceneform.rendering;

/*
 * Stand-in for Sceneform's renderable (com.google.ar.sceneform.rendering, not served): what a node
 * shows, with its material. Sceneform's renderer is not rebuilt: nothing is drawn.
 */
public abstract class Renderable {
    private final Material material = new Material();

    public Material getMaterial() {
        return material;
    }
}
