package com.google.ar.sceneform.ux;

/*
 * Stand-in for Sceneform UX's transformation system (com.google.ar.sceneform.ux, not served): the
 * system the transformable nodes of a fragment belong to.
 */
public class TransformationSystem {
}
