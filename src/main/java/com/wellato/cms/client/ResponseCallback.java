/*
 * Receives the outcome of a send: an error message or the response body.
 */
package com.wellato.cms.client;

interface ResponseCallback {

    void onFailure(String response);

    void onSuccess(String response);
}
