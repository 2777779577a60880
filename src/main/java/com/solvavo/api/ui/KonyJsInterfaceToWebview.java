package com.solvavo.api.ui;

/**
 * The object that the web views (KonyWeb, KonyCordovaWeb) expose to their pages as "kony" and
 * "konyNative".
 */
public class KonyJsInterfaceToWebview {
}
