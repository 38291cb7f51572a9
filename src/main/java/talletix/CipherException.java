/*
 * Checked exception that carries only a message string.
 */
package talletix;

public class CipherException extends Exception {
    public CipherException(String message) {
       super(message);
    }
}
