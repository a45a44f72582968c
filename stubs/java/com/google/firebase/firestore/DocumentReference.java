// Replacement for a Firestore document (no registry here serves Firestore): merges, deletes and
// reads its fields in memory.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final Map<String, Map<String, Object>> documents;
    private final String id;

    DocumentReference(Map<String, Map<String, Object>> documents, String id) {
        this.documents = documents;
        this.id = id;
    }

    // Merges: fields not in data are kept (SetOptions.merge() is the only option there is).
    public void set(Map<String, Object> data, SetOptions options) {
        synchronized (documents) {
            Map<String, Object> fields = documents.get(id);
            if (fields == null) {
                fields = new HashMap<>();
                documents.put(id, fields);
            }
            fields.putAll(data);
        }
    }

    public void delete() {
        synchronized (documents) {
            documents.remove(id);
        }
    }

    // A copy of the fields, or null when there is no document.
    public Map<String, Object> getData() {
        synchronized (documents) {
            Map<String, Object> fields = documents.get(id);
            return fields == null ? null : new HashMap<>(fields);
        }
    }
}
