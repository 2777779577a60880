package com.google.ar.sceneform.rendering;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Sceneform's material (com.google.ar.sceneform.rendering, not served): the textures
 * set on its named parameters. Nothing is drawn.
 */
public class Material {
    private final Map<String, ExternalTexture> externalTextures = new HashMap<String, ExternalTexture>();

    public void setExternalTexture(String name, ExternalTexture texture) {
        externalTextures.put(name, texture);
    }
}
