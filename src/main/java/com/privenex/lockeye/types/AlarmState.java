/*
 * Alarm record states, each with an integer code for storage; fromCode maps a stored code back,
 * and any code without a match, such as 7, gives UNKNOWN.
 */
package com.privenex.lockeye.types;

import java.util.HashMap;
import java.util.Map;

public enum AlarmState {

    ALARM(1),
    CANCELLED(2),
    UNKNOWN(-1)
    ;


    private int code;

    /**
     * Filled once in the static block from values().
     */
    private static final Map<Integer, AlarmState> byCode = new HashMap<>();
    static {
        for (AlarmState state: AlarmState.values()) {
            byCode.put(state.code, state);
        }
    }

    AlarmState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static AlarmState fromCode(int code) {
        AlarmState res = byCode.get(code);
        if (res == null) return UNKNOWN;
        return res;
    }

}
