// Replacement for Firestore's write options (no registry here serves Firestore): merge only.
package com.google.firebase.firestore;

public class SetOptions {

    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
