package com.eldezo.bf3statsfetch.entities.raw.toplevel;

import com.eldezo.bf3statsfetch.entities.ResultError;
import com.eldezo.bf3statsfetch.entities.ResultStatus;

import java.util.Date;

public abstract class GenericResponse implements DataEntity {

    private static final long serialVersionUID = 42L;
    /**
     * Status code of the response, "ok", etc.
     */
    public String status;
    /**
     * Potential error-string key.
     */
    public String error;
    /**
     * Time of response.
     */
    public Date time;

    /**
     * Parses status on every call; final so the status checks below stay consistent.
     */
    public final ResultStatus getStatus() {
        return ResultStatus.fromCode(status);
    }

    /**
     * Convenience method for {@code getStatus() == ResultStatus.ERROR}.
     *
     * @return True if error, false otherwise.
     */
    public final boolean isErrorResponse() {
        return getStatus() == ResultStatus.ERROR;
    }

    /**
     * Forwards on the error-string of the response. Throws exception if response was neither an error nor
     * {@link ResultStatus#NO_TASK}.
     *
     * @throws IllegalStateException If the response was not an error.
     * @return The error attached to the response.
     */
    public final ResultError getError() {
        if (!isErrorResponse() && getStatus() != ResultStatus.NO_TASK) {
            throw new IllegalStateException("Result was not an error: " + getStatus());
        }
        return ResultError.fromCode(error);
    }
}
