// Part of the in-memory stand-in for the Firebase Realtime Database client (used because the real server can't be had here).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Helpers over tree values: null (absent), String, Long, Double, Boolean, or an unmodifiable,
 * never empty SortedMap of child key to value in KEY_ORDER.
 */
final class Values {
    private Values() {
    }

    private static final Object NONE = new Object(); // not a plain type: try it as a model class
    private static final Object FAIL = new Object(); // a plain type, but the value does not fit

    /** Keys that parse as 32-bit integers first, numerically; then the others in string order. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null && !x.equals(y)) {
            return x.compareTo(y);
        }
        return (x == null) != (y == null) ? (x != null ? -1 : 1) : a.compareTo(b);
    };

    private static Integer asInt(String s) {
        try {
            return s.startsWith("+") ? null : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                out.add(segment);
            }
        }
        return out;
    }

    static List<String> append(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        out.addAll(split(path));
        return Collections.unmodifiableList(out);
    }

    @SuppressWarnings("unchecked")
    static SortedMap<String, Object> children(Object node) {
        return node instanceof SortedMap ? (SortedMap<String, Object>) node : Collections.<String, Object>emptySortedMap();
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = children(node).get(key);
        }
        return node;
    }

    private static Object freeze(TreeMap<String, Object> map) {
        return map.isEmpty() ? null : Collections.unmodifiableSortedMap(map);
    }

    /** A new tree holding value at path; only the maps along the path are copied. */
    static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        if (value == null && !(node instanceof SortedMap)) {
            return node; // nothing to remove below a leaf or an absent node
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        map.putAll(children(node));
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return freeze(map);
    }

    /** The first n children of a node (a node with no more than n, or a leaf, is its own view). */
    static Object limit(Object node, int n) {
        SortedMap<String, Object> kids = children(node);
        if (n < 0 || kids.size() <= n) {
            return node;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : kids.entrySet()) {
            if (map.size() < n) {
                map.put(e.getKey(), e.getValue());
            }
        }
        return freeze(map);
    }

    /** Turns what a caller writes (plain value, Map, List or model object) into a tree value. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                putIfPresent(map, String.valueOf(e.getKey()), e.getValue());
            }
        } else if (v instanceof List) {
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                putIfPresent(map, String.valueOf(i), ((List<?>) v).get(i));
            }
        } else {
            for (Method m : v.getClass().getMethods()) {
                String name = m.getName();
                if (name.length() > 3 && name.startsWith("get") && !name.equals("getClass") && !m.isBridge()
                        && m.getParameterTypes().length == 0 && m.getReturnType() != void.class
                        && !Modifier.isStatic(m.getModifiers())) {
                    String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    try {
                        m.setAccessible(true);
                        putIfPresent(map, property, m.invoke(v));
                    } catch (ReflectiveOperationException e) {
                        throw new DatabaseException("Could not read " + property + " of " + v.getClass().getName(), e);
                    }
                }
            }
        }
        return freeze(map);
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object raw) {
        Object value = normalize(raw);
        if (value != null) {
            map.put(key, value);
        }
    }

    /** A mutable deep copy for callers, so that they can never change the tree. */
    static Object copyOut(Object v) {
        if (!(v instanceof SortedMap)) {
            return v;
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : children(v).entrySet()) {
            map.put(e.getKey(), copyOut(e.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object v, Class<T> type) {
        if (v == null) {
            return null;
        }
        Object r = plain(v, type);
        if (r == FAIL || (r == NONE && !(v instanceof SortedMap))) {
            throw new DatabaseException("Can't convert " + v.getClass().getName() + " to " + type.getName());
        }
        return (T) (r == NONE ? toModel(children(v), type) : r);
    }

    /** Converts to Object, Map, String, Boolean or Long/Integer/Double/Float; NONE for other types. */
    private static Object plain(Object v, Class<?> t) {
        if (t == Object.class || t.isAssignableFrom(TreeMap.class)) {
            return t == Object.class || v instanceof SortedMap ? copyOut(v) : FAIL;
        }
        if (t == String.class) {
            return v instanceof SortedMap ? FAIL : v.toString();
        }
        if (t == Boolean.class || t == boolean.class) {
            return v instanceof Boolean ? v : "true".equals(v) || "false".equals(v) ? Boolean.valueOf((String) v) : FAIL;
        }
        boolean isLong = t == Long.class || t == long.class, isInt = t == Integer.class || t == int.class;
        boolean isDouble = t == Double.class || t == double.class, isFloat = t == Float.class || t == float.class;
        if (!isLong && !isInt && !isDouble && !isFloat) {
            return Map.class.isAssignableFrom(t) || Number.class.isAssignableFrom(t) || t.isPrimitive() ? FAIL : NONE;
        }
        Number n = v instanceof Number ? (Number) v : v instanceof String ? parse(((String) v).trim()) : null;
        if (n == null) {
            return FAIL;
        }
        return isLong ? (Object) n.longValue() : isInt ? (Object) n.intValue()
                : isDouble ? (Object) n.doubleValue() : (Object) n.floatValue();
    }

    private static Number parse(String s) {
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException notWhole) {
            try {
                return Double.valueOf(s);
            } catch (NumberFormatException notNumber) {
                return null;
            }
        }
    }

    /**
     * Makes a model with its no-argument constructor and, per child key, sets the field of exactly that
     * name (superclasses too). Unknown keys and unfitting values are skipped.
     */
    private static <T> T toModel(SortedMap<String, Object> kids, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Map.Entry<String, Object> e : kids.entrySet()) {
                Field field = findField(type, e.getKey());
                Object value = field == null ? NONE : plain(e.getValue(), field.getType());
                if (value != NONE && value != FAIL) {
                    field.setAccessible(true);
                    field.set(model, value);
                }
            }
            return model;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor", e);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not make a " + type.getName(), e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            }
        }
        return null;
    }
}
