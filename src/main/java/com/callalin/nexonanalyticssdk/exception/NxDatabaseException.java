package com.callalin.nexonanalyticssdk.exception;

/**
 * A failure of the log database. It is checked: every caller of the database handles it.
 */
public class NxDatabaseException extends Exception {
    public NxDatabaseException(Throwable cause) {
        super(cause);
    }
}
