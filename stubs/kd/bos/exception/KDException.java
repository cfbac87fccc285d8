/*
 * Host stand-in for kd.bos.exception.KDException.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }
}
