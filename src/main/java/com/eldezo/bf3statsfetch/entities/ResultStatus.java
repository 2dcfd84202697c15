/*
 * Maps result status strings to constants, and returns UNKNOWN for unrecognised codes rather than
 * throwing.
 */
package com.eldezo.bf3statsfetch.entities;

public enum ResultStatus {
    ERROR("error"),
    PI_FOUND("pifound"),
    ADDED("added"),
    NOT_FOUND("notfound"),
    NO_BACKEND("nobackend"),
    TIMED_OUT("timedout"),
    NO_PLATFORM("noplatform"),
    NO_NAME("noname"),
    NO_PID("nopid"),
    DOGTAGS("dogtags"),
    NO_WORKER("noworker"),
    EXISTS("exists"),
    FULL("full"),
    OK("ok"),
    DATA("data"),
    NO_RESPONSE("noresponse"),
    UNKNOWN("unknown"),
    TASK("task"),
    NO_TASK("notask"),
    FOUND("found");

    ResultStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Unlike ResultError.fromCode, the input is not trimmed, so " ok" gives UNKNOWN. Null also
     * gives UNKNOWN, because equalsIgnoreCase(null) is false.
     */
    public static ResultStatus fromCode(String code) {
        for (ResultStatus status : ResultStatus.values()) {
            if (status.code.equalsIgnoreCase(code)) {
                return status;
            }
        }

        return ResultStatus.UNKNOWN;
    }

    private final String code;
}
