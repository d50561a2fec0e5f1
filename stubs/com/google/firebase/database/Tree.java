// Stand-in for the Firebase Realtime Database: the in-memory tree behind the stand-in (no Android).
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stored tree: null, a leaf (Long, Double, Boolean, String) or a node (Map of non-empty
 * children). Empty nodes are never kept. All access goes through LOCK.
 */
final class Tree {
    static final Object LOCK = new Object();
    private static Object root;

    private static long lastPushTime;
    private static int pushCount;

    /** Children in key order: 32-bit integer keys first (numerically), then strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = intKey(a), y = intKey(b);
            if (x != null && y != null) return Integer.compare(x, y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private Tree() {
    }

    /** "a/b//c" -> [a, b, c] appended to base. */
    static List<String> join(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String s : path.split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    /** A copy of the value at path, nodes as LinkedHashMaps in key order; null if none. */
    static Object read(List<String> path) {
        synchronized (LOCK) {
            Object node = root;
            for (String key : path) {
                if (!(node instanceof Map)) return null;
                node = ((Map<?, ?>) node).get(key);
            }
            return sortedCopy(node);
        }
    }

    static void write(List<String> path, Object value) {
        Object normal = normalize(value);
        synchronized (LOCK) {
            root = put(root, path, 0, normal);
        }
    }

    /** Writes each given child (a key may be a relative path); other children stay. */
    static void update(List<String> path, Map<String, Object> children) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            writes.put(join(path, e.getKey()), normalize(e.getValue()));
        }
        synchronized (LOCK) {
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
                root = put(root, w.getKey(), 0, w.getValue());
            }
        }
    }

    static void load(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            Object value = normalize(plain(new JsonParser().parse(reader)));
            synchronized (LOCK) {
                root = value;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        if (!(node instanceof Map) && value == null) return node; // nothing to delete below a leaf
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    /** Plain Java values to the stored form; POJOs go through Gson. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) return number(((Number) v).doubleValue());
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return System.currentTimeMillis();
            Map<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                Object child = normalize(e.getValue());
                if (child != null) node.put((String) e.getKey(), child);
            }
            return node.isEmpty() ? null : node;
        }
        if (v instanceof Collection) v = ((Collection<?>) v).toArray();
        if (v instanceof Object[]) {
            Map<String, Object> node = new HashMap<>();
            Object[] items = (Object[]) v;
            for (int i = 0; i < items.length; i++) node.put(String.valueOf(i), items[i]);
            return normalize(node);
        }
        return normalize(plain(new Gson().toJsonTree(v)));
    }

    private static Object number(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 0x1p63) return (long) d;
        return d;
    }

    /** A Gson tree to plain Java values (numbers: Long when whole, else Double). */
    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) list.add(plain(item));
            return list;
        }
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (!p.isNumber()) return p.getAsString();
        try {
            return Long.parseLong(p.getAsString());
        } catch (NumberFormatException notLong) {
            return number(Double.parseDouble(p.getAsString()));
        }
    }

    private static Object sortedCopy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<?, ?> m = (Map<?, ?>) v;
        List<String> keys = new ArrayList<>();
        for (Object k : m.keySet()) keys.add((String) k);
        Collections.sort(keys, KEY_ORDER);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, sortedCopy(m.get(k)));
        return out;
    }

    /**
     * The form getValue() hands out: a fresh copy; a node whose keys are all integers >= 0
     * filling more than half of 0..max becomes an ArrayList (gaps as null).
     */
    static Object export(Object v) {
        if (!(v instanceof Map)) return v;
        Map<?, ?> m = (Map<?, ?>) v;
        int max = -1;
        boolean array = !m.isEmpty();
        for (Object k : m.keySet()) {
            Integer i = intKey((String) k);
            if (i == null || i < 0) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (array && max < 2 * m.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(export(m.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) out.put((String) e.getKey(), export(e.getValue()));
        return out;
    }

    /** The key as a 32-bit integer when written canonically ("7", "-3"; not "07" or "-0"). */
    static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }

    /** Child-value order: missing, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** "-", the time in 13 digits and a count within that millisecond: later pushes sort after. */
    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return String.format(Locale.ROOT, "-%013d%06d", now, pushCount);
    }
}
