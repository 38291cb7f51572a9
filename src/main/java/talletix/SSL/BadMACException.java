/*
 * An IOException subclass, so a handler for IOException also catches it.
 */
package talletix.SSL;

import java.io.IOException;

public class BadMACException extends IOException {
	public BadMACException(String message) {
		super(message);
	}
}
