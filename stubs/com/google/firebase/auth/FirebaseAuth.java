// Stand-in for Firebase Authentication, which no registry here serves: no sign-in service is
// rebuilt. One per app process; nobody is signed in until a run or a test calls signIn.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Application application;
    private FirebaseUser currentUser;

    private FirebaseAuth(Application application) {
        this.application = application;
    }

    public static synchronized FirebaseAuth getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAuth(application);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signIn(String email) {
        currentUser = new FirebaseUser(email);
    }
}
