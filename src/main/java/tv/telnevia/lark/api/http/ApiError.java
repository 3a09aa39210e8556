/*
 * Error kinds for HTTP calls, each mapped by getErrorMessage to a localized string resource read
 * through the App context.
 */
package tv.telnevia.lark.api.http;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;

public enum ApiError {
    UNKNOWN_EXCEPTION(0), EMPTY_EXCEPTION(1), PARSE_EXCEPTION(2), IO_EXCEPTION(3), NETWORK_DISABLE_EXCEPTION(
            4), UNKNOWN_HOST_EXCEPTION(5);

    ApiError(int code) {
        this.code = code;
    }

    private int code;

    /**
     * UNKNOWN_EXCEPTION has no case of its own and gets the default unknown_error text. A null
     * argument throws NullPointerException at the switch, and every branch needs App.getContext()
     * to be available.
     */
    public static String getErrorMessage(ApiError ex) {
        String msg;
        switch (ex) {
            case EMPTY_EXCEPTION:
                msg = App.getContext().getString(R.string.return_null);
                break;
            case PARSE_EXCEPTION:
                msg = App.getContext().getString(R.string.conversion_error);
                break;
            case IO_EXCEPTION:
                msg = App.getContext().getString(R.string.io_exception);
                break;
            case NETWORK_DISABLE_EXCEPTION:
                msg = App.getContext().getString(R.string.network_unavailable_try_again);
                break;
            case UNKNOWN_HOST_EXCEPTION:
                msg = App.getContext().getString(R.string.can_not_connect_server);
                break;
            default:
                msg = App.getContext().getString(R.string.unknown_error);
                break;
        }
        return msg;
    }
}
