// Replacement for Firebase Firestore, which no registry here serves: collections of documents
// (field maps) kept in memory.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * A path is a plain key here; Firestore checks its segments.
     */
    public synchronized CollectionReference collection(String path) {
        Map<String, Map<String, Object>> documents = collections.get(path);
        if (documents == null) {
            documents = new HashMap<>();
            collections.put(path, documents);
        }
        return new CollectionReference(documents);
    }
}
