// Stands in for the app's backend: the handler of one route.
package standin;

/**
 * Answers one request. The result is sent as JSON with status 200, unless it is a {@link Reply}.
 * Throwing a {@link Reply} sends it too (e.g. {@code throw Reply.error(409, "...")}).
 */
public interface Handler {
    Object handle(Request request) throws Exception;
}
