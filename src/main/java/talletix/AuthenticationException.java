/*
 * Checked exception that carries only a message string.
 */
package talletix;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
       super(message);
    }
}
