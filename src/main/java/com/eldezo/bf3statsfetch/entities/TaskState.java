/*
 * Maps the three task state codes, queued, started and finished, to constants.
 */
package com.eldezo.bf3statsfetch.entities;

public enum TaskState {
    QUEUED("queued"),
    STARTED("started"),
    FINISHED("finished");

    TaskState(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Matching ignores case. An unlisted or null code throws IllegalArgumentException, so callers
     * must be ready for the exception.
     */
    public static TaskState fromCode(String code) {
        for (TaskState state : TaskState.values()) {
            if (state.code.equalsIgnoreCase(code)) {
                return state;
            }
        }

        throw new IllegalArgumentException(code + " is not a valid code for task state");
    }

    private final String code;
}
