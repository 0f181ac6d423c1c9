/*
 * Turns a FilterException into an ErrorCode by switching on the exception's own error code.
 * Encryption, complexity and memory problems get load-document codes, and all other cases become
 * GENERAL_UNKNOWN_ERROR.
 */
package com.calralia.office.json.tools;

import com.calralia.office.FilterException;
import com.calralia.office.tools.error.ErrorCode;

public class FilterExceptionToErrorCode {

    public static ErrorCode map(FilterException e, ErrorCode defErrorCode) {
        ErrorCode errorCode = defErrorCode;
        switch(e.getErrorcode()) {
        case CRITICAL_ERROR:
            errorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
            break;
        // A wrong password yields the generic error, not the password-protected load error.
        case WRONG_PASSWORD:
            errorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
            break;
        case UNSUPPORTED_ENCRYPTION_USED:
            errorCode = ErrorCode.LOADDOCUMENT_CANNOT_READ_PASSWORD_PROTECTED_ERROR;
            break;
        case COMPLEXITY_TOO_HIGH:
            errorCode = ErrorCode.LOADDOCUMENT_COMPLEXITY_TOO_HIGH_ERROR;
            break;
        // Memory limits report the same code as complexity limits.
        case MEMORY_USAGE_TOO_HIGH:
            errorCode = ErrorCode.LOADDOCUMENT_COMPLEXITY_TOO_HIGH_ERROR;
            break;
        default:
            errorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
            break;
        }
        return errorCode;
    }
}
