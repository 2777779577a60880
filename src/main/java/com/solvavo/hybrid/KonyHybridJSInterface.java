package com.solvavo.hybrid;

/**
 * The object that a hybrid app's web view (KonyWeb, KonyCordovaWeb) exposes to its pages as
 * "androidhybrid", made with the app's shell type.
 */
public class KonyHybridJSInterface {
    final int shellType;

    public KonyHybridJSInterface(int shellType) {
        this.shellType = shellType;
    }
}
