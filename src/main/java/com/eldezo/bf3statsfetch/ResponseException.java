/*
 * Checked exception that wraps a parsed API response and reports its status and error through the
 * response's own accessors.
 */
package com.eldezo.bf3statsfetch;

import com.eldezo.bf3statsfetch.entities.ResultError;
import com.eldezo.bf3statsfetch.entities.ResultStatus;
import com.eldezo.bf3statsfetch.entities.raw.toplevel.GenericResponse;

/**
 * Exception carrying the API response whose status caused it.
 */
public class ResponseException extends Exception {

  private final GenericResponse response;

  public ResponseException(GenericResponse response){ this.response = response; }

  public ResultStatus getStatus(){ return response.getStatus(); }

  public ResultError getError(){ return response.getError(); }

  public boolean isError(){ return response.isErrorResponse(); }

  @Override public String getMessage() {
    String message;
    // The error is included only when the response reports itself as an error. If any accessor
    // throws, the message falls back to the raw status and error fields, so building it never
    // fails.
    try { message = isError() ? String.format("Response with status: %s (%s)", getStatus(), getError()) : String.format("Response with status: %s", getStatus()); }
    catch (Exception e){ message = String.format("Response with status: %s (%s)", response.status, response.error); }
    return message;
  }
}
