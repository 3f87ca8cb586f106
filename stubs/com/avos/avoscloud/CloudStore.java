// Stand-in for the LeanCloud cloud itself: one in-process store of classes and rows that every SDK call
// reads and writes, with the SMS and push outboxes that a run or test reads.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CloudStore {
    /** Every SMS sent, in order. */
    public static final List<Sms> SMS = new CopyOnWriteArrayList<>();
    /** Every push sent, in order. */
    public static final List<Push> PUSHES = new CopyOnWriteArrayList<>();

    public static final class Sms {
        public final String phone, template, code;
        public final Map<String, Object> vars;

        Sms(String phone, String template, Map<String, Object> vars, String code) {
            this.phone = phone;
            this.template = template;
            this.vars = vars;
            this.code = code;
        }
    }

    public static final class Push {
        public final Map<String, Object> data;
        /** The channels the push query asked for, or null. */
        public final Collection<?> channels;
        /** objectIds of the installations reached. */
        public final List<String> installations;

        Push(Map<String, Object> data, Collection<?> channels, List<String> installations) {
            this.data = data;
            this.channels = channels;
            this.installations = installations;
        }
    }

    /** A stored pointer. */
    static final class Ptr {
        final String cls, id;

        Ptr(String cls, String id) {
            this.cls = cls;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Ptr && String.valueOf(cls).equals(String.valueOf(((Ptr) o).cls))
                    && String.valueOf(id).equals(String.valueOf(((Ptr) o).id));
        }

        @Override
        public int hashCode() {
            return String.valueOf(id).hashCode();
        }
    }

    interface Call<T> {
        T call() throws AVException;
    }

    private static final List<String> HIDDEN = Arrays.asList("objectId", "createdAt", "updatedAt", "password", "sessionToken");
    private static final Map<String, Map<String, Map<String, Object>>> tables = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Random random = new Random();
    private static long lastTime;
    private static int orderId;

    private CloudStore() {
    }

    /** Empties the store, the outboxes, the current user and installation, and the push subscriptions. */
    public static synchronized void reset() {
        tables.clear();
        smsCodes.clear();
        SMS.clear();
        PUSHES.clear();
        orderId = 0;
        AVUser.current = null;
        AVInstallation.current = null;
        PushService.reset();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Runs the call now and hands its result to the callback on the main thread. */
    static <T> void inBackground(Call<T> call, AVCallback<T> cb) {
        T result = null;
        AVException error = null;
        try {
            result = call.call();
        } catch (AVException e) {
            error = e;
        }
        if (cb != null) {
            cb.internalDone(result, error);
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    private static Map<String, Map<String, Object>> table(String cls) {
        Map<String, Map<String, Object>> t = tables.get(cls);
        if (t == null) {
            tables.put(cls, t = new LinkedHashMap<>());
        }
        return t;
    }

    private static Date now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return new Date(lastTime);
    }

    /** Inserts the object's row (no objectId yet) or updates it with the changes and removals. */
    static synchronized void write(AVObject o, Map<String, Object> changes, Collection<String> removed) throws AVException {
        Date now = now();
        Map<String, Object> row;
        if (o.objectId == null) {
            row = new HashMap<>();
            row.put("objectId", o.objectId = newId());
            row.put("createdAt", o.createdAt = now);
            if ("Order".equals(o.className)) {
                row.put("orderId", ++orderId);
            }
            table(o.className).put(o.objectId, row);
        } else if ((row = table(o.className).get(o.objectId)) == null) {
            throw new AVException(101, "Object not found.");
        }
        for (Map.Entry<String, Object> e : changes.entrySet()) {
            row.put(e.getKey(), encode(e.getValue()));
        }
        row.keySet().removeAll(removed);
        row.put("updatedAt", o.updatedAt = now);
    }

    static synchronized void delete(AVObject o) throws AVException {
        if (table(o.className).remove(o.objectId) == null) {
            throw new AVException(101, "Object not found.");
        }
    }

    /** The object's row as the cloud holds it now, pointers not included; null when gone. */
    static synchronized AVObject fetch(String cls, String id) {
        Map<String, Object> row = table(cls).get(id);
        return row == null ? null : build(cls, row, Collections.<String>emptyList(), null);
    }

    static synchronized List<AVObject> find(AVQuery<?> q) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : table(q.className).values()) {
            if (matches(row, q.where.values())) {
                rows.add(row);
            }
        }
        Collections.sort(rows, (a, b) -> {
            for (String order : q.orders) {
                boolean desc = order.startsWith("-");
                String key = desc ? order.substring(1) : order;
                int c = compare(field(a, key), field(b, key));
                if (c != 0) {
                    return desc ? -c : c;
                }
            }
            return 0;
        });
        List<AVObject> out = new ArrayList<>();
        for (int i = q.skip; i < rows.size() && out.size() < q.limit; i++) {
            out.add(build(q.className, rows.get(i), q.includes, q.keys));
        }
        return out;
    }

    private static boolean matches(Map<String, Object> row, Collection<Object[]> conditions) {
        for (Object[] c : conditions) {
            Object f = field(row, (String) c[0]);
            Object v = encode(c[2]);
            boolean ok;
            switch ((String) c[1]) {
                case "eq":
                    ok = same(f, v);
                    break;
                case "ne":
                    ok = !same(f, v);
                    break;
                case "in":
                    ok = false;
                    for (Object x : (Collection<?>) v) {
                        ok |= holds(f, x);
                    }
                    break;
                default: // all
                    ok = f instanceof List;
                    for (Object x : (Collection<?>) v) {
                        ok &= holds(f, x);
                    }
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** The value of a key, dotted keys reaching into object values. */
    private static Object field(Map<?, ?> m, String key) {
        int dot = key.indexOf('.');
        if (m.containsKey(key) || dot < 0) {
            return m.get(key);
        }
        Object inner = m.get(key.substring(0, dot));
        return inner instanceof Map ? field((Map<?, ?>) inner, key.substring(dot + 1)) : null;
    }

    private static boolean holds(Object f, Object x) {
        if (f instanceof List) {
            for (Object e : (List<?>) f) {
                if (same(e, x)) {
                    return true;
                }
            }
            return false;
        }
        return same(f, x);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static Object encode(Object v) {
        if (v instanceof AVObject) {
            return new Ptr(((AVObject) v).className, ((AVObject) v).objectId);
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<?>) v) {
                out.add(encode(x));
            }
            return out;
        }
        if (v instanceof Map) {
            Map<Object, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put(e.getKey(), encode(e.getValue()));
            }
            return out;
        }
        return v;
    }

    private static AVObject build(String cls, Map<String, Object> row, Collection<String> includes, Collection<String> keys) {
        AVObject o = AVObject.of(cls);
        o.objectId = (String) row.get("objectId");
        o.createdAt = (Date) row.get("createdAt");
        o.updatedAt = (Date) row.get("updatedAt");
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String k = e.getKey();
            if (!HIDDEN.contains(k) && (keys == null || keys.contains(k))) {
                o.data.put(k, decode(e.getValue(), included(includes, k)));
            }
        }
        return o;
    }

    /** The include paths under key, or null when key is not included. */
    private static List<String> included(Collection<String> includes, String key) {
        List<String> under = null;
        for (String path : includes) {
            if (path.equals(key) || path.startsWith(key + ".")) {
                if (under == null) {
                    under = new ArrayList<>();
                }
                if (!path.equals(key)) {
                    under.add(path.substring(key.length() + 1));
                }
            }
        }
        return under;
    }

    private static Object decode(Object v, List<String> includes) {
        if (v instanceof Ptr) {
            Ptr p = (Ptr) v;
            Map<String, Object> row = includes == null ? null : table(p.cls).get(p.id);
            if (row != null) {
                return build(p.cls, row, includes, null);
            }
            AVObject stub = AVObject.of(p.cls);
            stub.objectId = p.id;
            return stub;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object x : (List<?>) v) {
                out.add(decode(x, includes));
            }
            return out;
        }
        if (v instanceof Map) {
            Map<Object, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                out.put(e.getKey(), decode(e.getValue(), null));
            }
            return out;
        }
        return v;
    }

    private static Map<String, Object> userWhere(String key, Object value) {
        for (Map<String, Object> row : table("_User").values()) {
            if (value != null && value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    static synchronized void signUp(AVUser user) throws AVException {
        if (userWhere("username", user.getUsername()) != null) {
            throw new AVException(202, "Username has already been taken.");
        }
        Map<String, Object> changes = new HashMap<>(user.data);
        changes.put("password", user.password);
        changes.put("sessionToken", user.sessionToken = newId());
        write(user, changes, Collections.<String>emptyList());
        user.dirty.clear();
    }

    static synchronized AVUser logIn(String username, String password) throws AVException {
        Map<String, Object> row = userWhere("username", username);
        if (row == null) {
            throw new AVException(211, "Could not find user.");
        }
        if (password == null || !password.equals(row.get("password"))) {
            throw new AVException(210, "The username and password mismatch.");
        }
        AVUser user = (AVUser) build("_User", row, Collections.<String>emptyList(), null);
        user.sessionToken = (String) row.get("sessionToken");
        return user;
    }

    /** Changes a user's password after checking the session token and the old password. */
    static synchronized Date updatePassword(String userId, String session, String oldPassword, String newPassword) throws AVException {
        Map<String, Object> row = table("_User").get(userId);
        if (row == null) {
            throw new AVException(211, "Could not find user.");
        }
        if (session == null || !session.equals(row.get("sessionToken"))) {
            throw new AVException(206, "The user cannot be altered by a client without the session.");
        }
        if (oldPassword == null || !oldPassword.equals(row.get("password"))) {
            throw new AVException(210, "The username and password mismatch.");
        }
        row.put("password", newPassword);
        Date now = now();
        row.put("updatedAt", now);
        return now;
    }

    static synchronized void sendSms(String phone, String template, Map<String, Object> vars) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        SMS.add(new Sms(phone, template, vars, code));
    }

    static synchronized void verifySms(String code, String phone) throws AVException {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            throw new AVException(603, "Invalid SMS code.");
        }
        smsCodes.remove(phone);
    }

    static synchronized void requestPasswordReset(String phone) throws AVException {
        if (userWhere("mobilePhoneNumber", phone) == null) {
            throw new AVException(213, "Could not find user with this phone number.");
        }
        sendSms(phone, null, null);
    }

    static synchronized void resetPassword(String code, String password) throws AVException {
        for (Map.Entry<String, String> e : smsCodes.entrySet()) {
            Map<String, Object> row = userWhere("mobilePhoneNumber", e.getKey());
            if (e.getValue().equals(code) && row != null) {
                row.put("password", password);
                smsCodes.remove(e.getKey());
                return;
            }
        }
        throw new AVException(603, "Invalid SMS code.");
    }
}
