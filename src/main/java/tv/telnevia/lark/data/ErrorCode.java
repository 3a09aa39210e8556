package tv.telnevia.lark.data;

/**
 * Server result codes of the bind calls. Codes not listed map to UNKNOWN.
 */
public enum ErrorCode {
    UNKNOWN(-1),
    ALREADY_BIND(21001),
    MSG_CODE_ERROR(21002),
    BIND_FAIL(21003),
    PHONE_ALREADY_REGISTERED(21004);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public static ErrorCode getErrorCode(int code) {
        for (ErrorCode e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
