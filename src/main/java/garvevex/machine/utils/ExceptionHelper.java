/*
 * Decides whether an exception is network related by walking its cause chain and checking each
 * link against socket and DNS exception types. isNetworkError is a boolean view of the 1/0 result
 * from getErrorType.
 */
package garvevex.machine.utils;

import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ExceptionHelper {
    public static boolean isNetworkError(Exception exception) {
        return getErrorType(exception) == 1;
    }

    // 1 if the exception or one of its causes is a network error, else 0
    public static int getErrorType(Exception exception) {
        boolean isNetworkException = false;
        while (true) {
            if (exception instanceof UnknownHostException)
                isNetworkException = true;
            else if (exception instanceof SocketTimeoutException)
                isNetworkException = true;
            else if (exception instanceof SocketException)
                isNetworkException = true;
            else if (exception instanceof NoRouteToHostException)
                isNetworkException = true;
            else if (exception instanceof PortUnreachableException)
                isNetworkException = true;
            else if (exception instanceof PortUnreachableException)
                isNetworkException = true;

            // The loop stops on a null cause or an exception that is its own cause, which keeps it
            // from cycling forever on that link.
            if (exception == null || exception.getCause() == exception)
                break;
            exception = (Exception) exception.getCause();
            if (exception == null)
                break;
        }

        return isNetworkException
                ? 1
                : 0;
    }
}
