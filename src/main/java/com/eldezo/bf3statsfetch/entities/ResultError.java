/*
 * Maps the error code strings found in results to constants, and falls back to UNKNOWN for any
 * code not listed.
 */
package com.eldezo.bf3statsfetch.entities;

public enum ResultError {
    INVALID_PLATFORM("invalid_platform"),
    NO_PLAYERS_GIVEN("no_players_given"),
    NO_VALID_PLAYERS("no_valid_players"),
    INDEX_DATABASE_ERROR("index_database_error"),
    DATA_DATABASE_ERROR("data_database_error"),
    TOO_MANY_PLAYERS("too_many_players"),
    INVALID_NAME("invalid_name"),
    INVALID_TIME("invalid_time"),
    OVER_UPDATE_LIMIT("over_update_limit"),
    NO_UPDATE_RIGHT("no_update_right"),
    NO_GENKEY_RIGHT("no_genkey_right"),
    INVALID_CLIENTIDENT("invalid_clientident"),
    CLIENTINDENT_IN_USE("clientident_in_use"),
    DB_SAVE_ERROR("db_save_error"),
    UNKNOWN_SERVICE("unknown_service"),
    /**
     * Lookup goes by the code string, not the constant name, so this constant is found by
     * "over_lookup_limit". Likewise CLIENTINDENT_IN_USE is found by "clientident_in_use".
     */
    OVER_LOOKUP_LIMITS("over_lookup_limit"),
    IDENT_NOT_FOUND("ident_not_found"),
    IDENT_LOCKED("ident_locked"),
    SIGNATURE_WRONG("signature_wrong"),
    INVALID_IDENT("invalid_ident"),
    PRIVATE("private"),
    UNKNOWN("unknown");


    ResultError(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Trims the input and ignores case, so " Private " yields PRIVATE. A null code throws
     * NullPointerException at trim().
     */
    public static ResultError fromCode(String code) {
        for (ResultError status : ResultError.values()) {
            if (status.code.equalsIgnoreCase(code.trim())) {
                return status;
            }
        }

        return ResultError.UNKNOWN;
    }

    private final String code;
}
