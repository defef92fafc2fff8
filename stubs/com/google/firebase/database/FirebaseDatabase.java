// Stand-in for the Firebase Realtime Database: one in-memory tree for the whole process, so two
// screens in one process are two players on one server. It starts from rooms.json beside this
// file, the rooms that the server holds. A write tells each listener on that node, above it or
// below it, on the main thread, with a copy of its node taken at the time of the write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> tree;
    private final List<DatabaseReference> listenedNodes = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();

    private FirebaseDatabase(Map<String, Object> tree) {
        this.tree = tree;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream("rooms.json")) {
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                instance = new FirebaseDatabase(toMap(new JSONObject(json)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("rooms.json cannot be read", e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        Map<String, Object> node = tree;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        node.put(path.get(path.size() - 1), value);

        for (int i = 0; i < listeners.size(); i++) {
            List<String> listened = listenedNodes.get(i).path;
            int common = Math.min(listened.size(), path.size());
            if (listened.subList(0, common).equals(path.subList(0, common))) {
                send(listeners.get(i), listened);
            }
        }
    }

    synchronized void listen(DatabaseReference reference, ValueEventListener listener) {
        listenedNodes.add(reference);
        listeners.add(listener);
        send(listener, reference.path);
    }

    synchronized void unlisten(ValueEventListener listener) {
        int i = listeners.indexOf(listener);
        if (i >= 0) {
            listeners.remove(i);
            listenedNodes.remove(i);
        }
    }

    private void send(final ValueEventListener listener, List<String> path) {
        Object node = tree;
        for (String name : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        final DataSnapshot snapshot = new DataSnapshot(copy(node));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onCancelled is never called here, unlike the real database, which cancels a
                // listener whose read its security rules deny.
                listener.onDataChange(snapshot);
            }
        });
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copied = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copied.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copied;
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
        }
        return map;
    }
}
