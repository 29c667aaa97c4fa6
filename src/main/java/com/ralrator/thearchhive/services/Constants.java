/*
 * String keys shared by the messaging services, covering the local broadcast action, extra names,
 * preference keys and the JSON field names read from incoming messages.
 */
package com.ralrator.thearchhive.services;

public class Constants {

    public static final String REGISTRATION_MESSAGE = "registrationMessage";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String RECEIVED_NOTIFICATION = "registrationComplete";

    public static final String TOKEN = "token";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_DOCUMENT = "document_data";

}
