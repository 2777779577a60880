/*
 * Kinds of reporting request; NetworkManager picks the request id header from them.
 */
package com.wellato.cms.client;

enum RequestType {
    TYPE_SESSION,
    TYPE_CUSTOM_METRICS,
    TYPE_METRICS
}
