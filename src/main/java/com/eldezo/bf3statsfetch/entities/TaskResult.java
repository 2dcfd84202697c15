/*
 * Maps the two task result codes to constants.
 */
package com.eldezo.bf3statsfetch.entities;

public enum TaskResult {
    NOT_FOUND("notfound"),
    FOUND("found");

    TaskResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Matching ignores case. Any other code, including null, throws IllegalArgumentException
     * instead of falling back to a default.
     */
    public static TaskResult fromCode(String code) {
        for (TaskResult result : TaskResult.values()) {
            if (result.code.equalsIgnoreCase(code)) {
                return result;
            }
        }

        throw new IllegalArgumentException(code + " is not a valid code for task result");
    }

    private final String code;
}
