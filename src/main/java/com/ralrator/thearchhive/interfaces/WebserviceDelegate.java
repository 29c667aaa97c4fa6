/*
 * Callback that receives a web request's response text along with the request kind that produced
 * it.
 */
package com.ralrator.thearchhive.interfaces;

import com.ralrator.thearchhive.helper.Globals;

public interface WebserviceDelegate {

    void webserviceResponse(String response, Globals.webServicesRequest request);

}
