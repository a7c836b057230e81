// Stand-in for Firebase Realtime Database, which no registry here serves: one in-memory tree for
// the app's process, the same for every getInstance(). Listeners are called on the main thread,
// after the call that caused them has returned, as the real client delivers them.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Children sort as the real database sorts them: integer keys first, by value, then the rest. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Long x = integer(a), y = integer(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final Application application;
    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Listener<ValueEventListener>> valueListeners = new ArrayList<>();
    private final List<Listener<ChildEventListener>> childListeners = new ArrayList<>();
    private long lastPushTime;

    private FirebaseDatabase(Application application) {
        this.application = application;
    }

    /** One tree for each app: Robolectric starts a new app for each test, and it gets a new tree. */
    public static synchronized FirebaseDatabase getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    synchronized String nextPushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return String.format("-P%015d", lastPushTime);
    }

    /** A copy of the node at the path, null when it is missing or has no children left. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : copy(node);
    }

    synchronized void addValueListener(List<String> path, ValueEventListener listener, boolean keep) {
        if (keep) valueListeners.add(new Listener<>(path, listener));
        DataSnapshot snapshot = new DataSnapshot(read(path));
        post(() -> listener.onDataChange(snapshot));
    }

    synchronized void addChildListener(List<String> path, ChildEventListener listener) {
        childListeners.add(new Listener<>(path, listener));
        postAddedChildren(path, listener, new HashSet<>());
    }

    /** Drops the listener that was added at the path; it gets no further changes. */
    synchronized void removeListener(List<String> path, Object listener) {
        valueListeners.removeIf(entry -> entry.path().equals(path) && entry.listener() == listener);
        childListeners.removeIf(entry -> entry.path().equals(path) && entry.listener() == listener);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        List<Set<String>> before = new ArrayList<>();
        for (Listener<ChildEventListener> entry : childListeners) before.add(keys(read(entry.path())));

        Object data = data(value);
        if (path.isEmpty()) {
            root = data instanceof TreeMap ? (TreeMap<String, Object>) data : new TreeMap<>(KEY_ORDER);
        } else {
            Map<String, Object> parent = root;
            for (String key : path.subList(0, path.size() - 1)) {
                Object child = parent.get(key);
                if (!(child instanceof Map)) parent.put(key, child = new TreeMap<String, Object>(KEY_ORDER));
                parent = (Map<String, Object>) child;
            }
            String key = path.get(path.size() - 1);
            if (data == null) parent.remove(key); else parent.put(key, data);
        }

        for (Listener<ValueEventListener> entry : valueListeners) {
            if (related(entry.path(), path)) {
                DataSnapshot snapshot = new DataSnapshot(read(entry.path()));
                post(() -> entry.listener().onDataChange(snapshot));
            }
        }
        for (int i = 0; i < before.size(); i++) {
            Listener<ChildEventListener> entry = childListeners.get(i);
            postAddedChildren(entry.path(), entry.listener(), before.get(i));
        }
    }

    /** Posts onChildAdded, in key order, for each child of the node that the old keys lack. */
    private void postAddedChildren(List<String> path, ChildEventListener listener, Set<String> old) {
        Object node = read(path);
        if (!(node instanceof TreeMap)) return;
        TreeMap<?, ?> children = (TreeMap<?, ?>) node;
        String previous = null;
        for (Map.Entry<?, ?> child : children.entrySet()) {
            String key = (String) child.getKey();
            if (!old.contains(key)) {
                DataSnapshot snapshot = new DataSnapshot(child.getValue());
                String previousKey = previous;
                post(() -> listener.onChildAdded(snapshot, previousKey));
            }
            previous = key;
        }
    }

    private record Listener<L>(List<String> path, L listener) {
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static Set<String> keys(Object node) {
        Set<String> keys = new HashSet<>();
        if (node instanceof Map) for (Object key : ((Map<?, ?>) node).keySet()) keys.add((String) key);
        return keys;
    }

    private static Long integer(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) copy.put((String) entry.getKey(), copy(entry.getValue()));
        return copy;
    }

    /**
     * The stored form of a value: a String, number or Boolean as it is, a map as a node of its
     * entries, any other object as a node of its getter properties; null, or a node left empty,
     * is no node.
     */
    private static Object data(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) put(node, String.valueOf(entry.getKey()), entry.getValue());
            } else {
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    if (name.startsWith("get") && name.length() > 3 && !name.equals("getClass")
                            && method.getParameterCount() == 0 && !Modifier.isStatic(method.getModifiers())) {
                        put(node, Character.toLowerCase(name.charAt(3)) + name.substring(4), method.invoke(value));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        Object data = data(value);
        if (data != null) node.put(key, data);
    }
}
