/*
 * Checked exception that carries only a message string.
 */
package talletix;

public class KeyManagementException extends Exception {
    public KeyManagementException(String message) {
       super(message);
    }
}
