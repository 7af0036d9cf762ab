// Stands in for the app's backend (which can't be had): one handler of the stub server.
package stubserver;

/**
 * Answers one path. Throw {@link ApiException} to refuse the request with an error code; any
 * other exception becomes code 2000 with HTTP 500.
 */
public interface Endpoint {
    Reply handle(Request req) throws Exception;
}
