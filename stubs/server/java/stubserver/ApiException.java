// Stands in for the app's backend (which can't be had): a refused request.
package stubserver;

/** A request the server refuses; answered as {"code":code,"msg":msg,"result":null} with HTTP 200. */
public class ApiException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public final String code;

    public ApiException(String code, String msg) {
        super(msg);
        this.code = code;
    }
}
