/*
 * Throttles repeated calls by key. One static map, guarded by synchronizing on itself, stores the
 * time of each key's last accepted call; reset empties it, and every key then starts fresh.
 */
package com.sylavik.games.sdk.core;

import java.util.HashMap;
import java.util.Map;

public class RateLimiter {
    private static final Map<String, Long> lastCallTimes = new HashMap<>();
    private static final int DEFAULT_THROTTLE_MS = 500;

    public static boolean isThrottledCode(int key) {
        return checkThrottle(String.valueOf(key), DEFAULT_THROTTLE_MS);
    }

    public static boolean checkThrottle(String key, int throttleMs) {
        if (key != null && key.length() > 0) {
            synchronized (lastCallTimes) {
                Long lastCallTime = lastCallTimes.get(key);
                // Throttled calls do not refresh the stamp. With a 500 ms window: a call accepted
                // at 1000 means one at 1300 is throttled (300 < 500), and one at 1500 passes (500
                // is not below 500).
                if (lastCallTime != null && (System.currentTimeMillis() - lastCallTime < throttleMs)) {
                    return true;
                }
                lastCallTimes.put(key, System.currentTimeMillis());
                return false;
            }
        }
        // A null or empty key always reports throttled, and nothing is recorded for it.
        return true;
    }

    /**
     * 清除所有限流记录
     */
    public static void reset() {
        synchronized (lastCallTimes) {
            lastCallTimes.clear();
        }
    }
}
