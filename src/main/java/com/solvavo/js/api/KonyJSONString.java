package com.solvavo.js.api;

/**
 * A JSON text handed to the VM to parse (IKonyVM.parseJsonString) and to release
 * (IKonyVM.cleanupJsonObject).
 */
public class KonyJSONString {
}
