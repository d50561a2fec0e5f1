// Stand-in for the Firebase Realtime Database's Query: ordering, bounds and limits over the
// in-memory tree; answers arrive later on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private static final int BY_NOTHING = 0, BY_KEY = 1, BY_CHILD = 2;

    final List<String> path;
    private int orderBy = BY_NOTHING;
    private List<String> orderChild;
    private boolean hasStart, hasEnd;
    private Object start, end;
    private int first, last;

    Query(List<String> path) {
        this.path = Collections.unmodifiableList(path);
    }

    public Query orderByKey() {
        Query q = orderBy();
        q.orderBy = BY_KEY;
        return q.checkBounds();
    }

    public Query orderByChild(String name) {
        Query q = orderBy();
        q.orderBy = BY_CHILD;
        q.orderChild = Tree.join(Collections.<String>emptyList(), name);
        return q;
    }

    public Query limitToFirst(int limit) {
        Query q = limit(limit);
        q.first = limit;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = limit(limit);
        q.last = limit;
        return q;
    }

    public Query startAt(String value) {
        return bound(true, value);
    }

    public Query endAt(String value) {
        return bound(false, value);
    }

    /**
     * Only endAt takes a number here and startAt takes only a string, unlike Firebase, which has
     * number, boolean and string overloads of both.
     */
    public Query endAt(double value) {
        return bound(false, Tree.normalize(value));
    }

    /** Reads at or below the path named by the system property firebase.database.denied are refused. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        String denied = System.getProperty("firebase.database.denied");
        List<String> rule = denied == null ? null : Tree.join(Collections.<String>emptyList(), denied);
        // Refusal comes from one path prefix in a system property rather than from Firebase
        // security rules, so a read above that path still returns the data below it.
        final boolean refused = rule != null && path.size() >= rule.size() && path.subList(0, rule.size()).equals(rule);
        final DataSnapshot snapshot = refused ? null : snapshot();
        post(new Runnable() {
            @Override
            public void run() {
                if (refused) listener.onCancelled(new DatabaseError("Permission denied"));
                else listener.onDataChange(snapshot);
            }
        });
    }

    /** What the service answers now: the node itself, or a query's children in its order. */
    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = Tree.read(path);
        boolean filtered = hasStart || hasEnd || first > 0 || last > 0;
        if (orderBy == BY_NOTHING && (hasStart || hasEnd)) {
            // Firebase orders by priority when no orderBy is given, so bounds alone work there;
            // this stub throws instead.
            throw new UnsupportedOperationException("stand-in: startAt/endAt need orderByKey() or orderByChild()");
        }
        if (!(value instanceof Map)) return new DataSnapshot(key, filtered ? null : value);
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) value).entrySet());
        if (orderBy == BY_CHILD) Collections.sort(children, byChild); // stable: ties stay in key order
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if (hasStart && compareToBound(child, start) < 0) continue;
            if (hasEnd && compareToBound(child, end) > 0) continue;
            kept.add(child);
        }
        if (first > 0 && kept.size() > first) kept = kept.subList(0, first);
        if (last > 0 && kept.size() > last) kept = kept.subList(kept.size() - last, kept.size());
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : kept) result.put(child.getKey(), child.getValue());
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    private int compareToBound(Map.Entry<String, Object> child, Object bound) {
        if (orderBy == BY_KEY) return Tree.KEY_ORDER.compare(child.getKey(), (String) bound);
        return Tree.compareValues(orderValue(child.getValue()), bound);
    }

    private final Comparator<Map.Entry<String, Object>> byChild = new Comparator<Map.Entry<String, Object>>() {
        @Override
        public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
            return Tree.compareValues(orderValue(a.getValue()), orderValue(b.getValue()));
        }
    };

    private Object orderValue(Object node) {
        for (String key : orderChild) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    private Query bound(boolean isStart, Object value) {
        if (isStart ? hasStart : hasEnd) {
            throw new IllegalArgumentException((isStart ? "startAt" : "endAt") + "() was already called on this query");
        }
        Query q = copy();
        if (isStart) {
            q.hasStart = true;
            q.start = value;
        } else {
            q.hasEnd = true;
            q.end = value;
        }
        return q.checkBounds();
    }

    /** Bounds and orderBy may come in any order; with orderByKey the bounds must be keys. */
    private Query checkBounds() {
        if (orderBy == BY_KEY && ((hasStart && !(start instanceof String)) || (hasEnd && !(end instanceof String)))) {
            throw new IllegalArgumentException("You must use startAt(String value) or endAt(String value) with orderByKey()");
        }
        return this;
    }

    private Query orderBy() {
        if (orderBy != BY_NOTHING) throw new IllegalArgumentException("You can't combine multiple orderBy calls");
        return copy();
    }

    private Query limit(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer");
        if (first > 0 || last > 0) throw new IllegalArgumentException("Can't call limitToFirst/limitToLast twice");
        return copy();
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.hasEnd = hasEnd;
        q.start = start;
        q.end = end;
        q.first = first;
        q.last = last;
        return q;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
