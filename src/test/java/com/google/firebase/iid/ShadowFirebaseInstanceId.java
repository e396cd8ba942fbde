/*
 * Robolectric shadow for FirebaseInstanceId, so tests need no Firebase setup: construction does
 * nothing, and getInstance passes nulls through that empty constructor. Every token request
 * answers "device-1", the value the sign-in test expects the server to receive.
 */
package com.google.firebase.iid;

import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    @Implementation
    protected void __constructor__(FirebaseApp app, Metadata metadata, Executor a, Executor b, Provider<?> c, Provider<?> d, FirebaseInstallationsApi e) {
    }

    @Implementation
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(null, null, null, null, null, null, null);
    }

    @Implementation
    public String getToken() {
        return "device-1";
    }
}
