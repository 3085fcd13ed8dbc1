// Stand-in for the host platform: a business rule refused the operation.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
