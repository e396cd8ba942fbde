/*
 * Wraps the login answer; getData is null when data is absent.
 */
package com.obdatia.data;

/** The login web service's answer */
public class LoginResponse {

    private Login data;

    public Login getData() {
        return data;
    }
}
