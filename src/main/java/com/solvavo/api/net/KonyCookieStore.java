package com.solvavo.api.net;

import org.apache.http.impl.client.BasicCookieStore;

/**
 * The HTTP cookies of the service calls, shared by every ServiceInvoker's client and kept in step
 * with the web view cookies by KonyCookieSyncManager.
 */
public class KonyCookieStore extends BasicCookieStore {
}
