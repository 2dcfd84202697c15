/*
 * Keeps state and result as the raw codes from the response and converts them to enums on each
 * call through the fromCode methods.
 */
package com.eldezo.bf3statsfetch.entities.raw.toplevel;

import com.eldezo.bf3statsfetch.entities.TaskResult;
import com.eldezo.bf3statsfetch.entities.TaskState;

import java.io.Serializable;

/**
 * The lookup or update task a signed request queued on the server.
 */
public class Task implements Serializable {
    public String state;
    public String result;

    public TaskState getState() {
        return TaskState.fromCode(state);
    }

    public TaskResult getResult() {
        return TaskResult.fromCode(result);
    }
}
