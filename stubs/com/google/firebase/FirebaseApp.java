package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseApp (firebase-common): the default app of a game whose Firebase project is set up.
 * The SDK asks for it (by reflection) before it uses Crashlytics.
 */
public class FirebaseApp {

    private static final FirebaseApp DEFAULT_APP = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return DEFAULT_APP;
    }
}
