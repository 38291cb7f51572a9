/*
 * Checked exception that carries only a message string.
 */
package talletix;

public class CoderException extends Exception {
    public CoderException(String message) {
       super(message);
    }
}
