/*
 * Declares six overloads of onEvent and one onFailure, each an empty body, so a plain instance
 * ignores every event and a subclass overrides only the signatures it uses. The overloads differ
 * only by parameter order and types, so an override must match one of them exactly to be called.
 */
package com.wellato.binarydatamanager.manager;

import java.util.HashMap;

/**
 * Event callbacks with empty default bodies; subclasses override the ones they need.
 */
public class BinaryEventCallbacks {

    public void onEvent(String operationId, boolean isOnline, String message, HashMap<String, Object> context) {}

    public void onEvent(String operationId, boolean isOnline, HashMap<String, Object> context) {}

    public void onEvent(String operationId, boolean isOnline, HashMap<String, Object> context, HashMap<String, Object> additionalInfo) {}

    public void onEvent(boolean isOnline, String localFile, HashMap<String, Object> context) {}

    public void onEvent(boolean isOnline, HashMap<String, Object> context, HashMap<String, Object> additionalInfo) {}

    public void onFailure(String operationId, boolean isOnline, HashMap<String, Object> context) {}
}
