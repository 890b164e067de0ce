// Stand-in for the accelerator SDK's client, com.yuelun.ylsdk.CProxClient (a native library talking to the
// accelerator's servers, which cannot be had here). It answers from local state: a login gives a session to any
// positive numeric user id and refuses an empty or invalid one; the route list is the address ranges the tunnel
// carries; each region id has a small list of lines (node address and delay), and starting the local proxy for a
// region takes its quickest line, whose delay is then the current delay. Answers are JSON text as the SDK gives them:
// {"status":"200"|"201","msg":...,"data":...}.
package com.yuelun.ylsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CProxClient {

    public static final String STATUS_SUCCESS = "200";
    public static final String STATUS_FAIL = "201";

    /** The address ranges whose traffic goes through the tunnel. */
    private static final String[] ROUTES = {"203.0.113.0/24", "198.51.100.0/24", "192.0.2.0/24"};

    /** Region id -> its lines: node address and delay in ms. */
    private static final Map<String, Object[][]> REGION_LINES = new HashMap<>();

    static {
        REGION_LINES.put("1", new Object[][]{{"192.0.2.11:7001", 46}, {"192.0.2.12:7001", 39}});
        REGION_LINES.put("2", new Object[][]{{"192.0.2.21:7001", 28}, {"192.0.2.22:7001", 33}});
        REGION_LINES.put("3", new Object[][]{{"198.51.100.31:7001", 162}, {"198.51.100.32:7001", 171}});
        REGION_LINES.put("4", new Object[][]{{"198.51.100.41:7001", 52}, {"198.51.100.42:7001", 57}});
        REGION_LINES.put("5", new Object[][]{{"203.0.113.51:7001", 74}, {"203.0.113.52:7001", 69}});
        REGION_LINES.put("6", new Object[][]{{"203.0.113.61:7001", 31}});
        REGION_LINES.put("7", new Object[][]{{"203.0.113.71:7001", 188}, {"203.0.113.72:7001", 203}});
        REGION_LINES.put("8", new Object[][]{{"203.0.113.81:7001", 96}});
    }

    private static final Object LOCK = new Object();
    private static final Set<String> sessions = new HashSet<>();
    private static String proxyNode;
    private static int proxyDelay;

    private CProxClient() {
    }

    /** Sets the region database the SDK reads. 0 when the file can be read, -1 otherwise. */
    public static int YuelunSetFilePath(String path) {
        return path != null && new File(path).canRead() ? 0 : -1;
    }

    /** Logs in the app's user. data: end_time, username, session_id, package_name, type. */
    public static String YuelunLogin(String userId) {
        if (!isValidUserId(userId)) {
            return answer(STATUS_FAIL, "invalid user id", null);
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        synchronized (LOCK) {
            sessions.add(sessionId);
        }
        try {
            JSONObject data = new JSONObject();
            data.put("end_time", System.currentTimeMillis() / 1000 + 24 * 3600);
            data.put("username", userId);
            data.put("session_id", sessionId);
            data.put("type", "1");
            return answer(STATUS_SUCCESS, "ok", data);
        } catch (JSONException e) {
            return answer(STATUS_FAIL, e.getMessage(), null);
        }
    }

    /** The route list of a session. data: ip_list, entries "address/prefix length". */
    public static String YuelunGetRouteList(String sessionId) {
        if (!hasSession(sessionId)) {
            return answer(STATUS_FAIL, "not logged in", null);
        }
        try {
            JSONObject data = new JSONObject();
            JSONArray list = new JSONArray();
            for (String route : ROUTES) {
                list.put(route);
            }
            data.put("ip_list", list);
            return answer(STATUS_SUCCESS, "ok", data);
        } catch (JSONException e) {
            return answer(STATUS_FAIL, e.getMessage(), null);
        }
    }

    /**
     * Starts the local proxy on port for the region, over the region's quickest line. 0 on success; -1 not logged in,
     * -2 unknown region, -3 bad port.
     */
    public static int YuelunStartLocalProxy(String sessionId, String regionId, int port) {
        if (!hasSession(sessionId)) {
            return -1;
        }
        Object[][] lines = regionId == null ? null : REGION_LINES.get(regionId.trim());
        if (lines == null) {
            return -2;
        }
        if (port <= 0 || port > 65535) {
            return -3;
        }
        Object[] best = lines[0];
        for (Object[] line : lines) {
            if ((Integer) line[1] < (Integer) best[1]) {
                best = line;
            }
        }
        synchronized (LOCK) {
            proxyNode = (String) best[0];
            proxyDelay = (Integer) best[1];
        }
        return 0;
    }

    /** Stops the local proxy and its tunnel. */
    public static void YuelunStopLocalProxy() {
        synchronized (LOCK) {
            proxyNode = null;
            proxyDelay = 0;
        }
    }

    /** The delay in ms of the line the local proxy runs over; 0 when it does not run. */
    public static int YuelunGetCurrentDelay() {
        synchronized (LOCK) {
            return proxyNode == null ? 0 : proxyDelay;
        }
    }

    /** Logs the session out; the local proxy stops with it. */
    public static String YuelunLoginOut(String sessionId) {
        boolean removed;
        synchronized (LOCK) {
            removed = sessionId != null && sessions.remove(sessionId);
        }
        if (!removed) {
            return answer(STATUS_FAIL, "not logged in", null);
        }
        YuelunStopLocalProxy();
        return answer(STATUS_SUCCESS, "ok", null);
    }

    private static boolean hasSession(String sessionId) {
        synchronized (LOCK) {
            return sessionId != null && sessions.contains(sessionId);
        }
    }

    private static boolean isValidUserId(String userId) {
        if (userId == null || userId.trim().isEmpty()) {
            return false;
        }
        try {
            return Long.parseLong(userId.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String answer(String status, String msg, JSONObject data) {
        try {
            JSONObject o = new JSONObject();
            o.put("status", status);
            o.put("msg", msg);
            if (data != null) {
                o.put("data", data);
            }
            return o.toString();
        } catch (JSONException e) {
            return "{\"status\":\"" + STATUS_FAIL + "\"}";
        }
    }
}
