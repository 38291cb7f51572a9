/*
 * An IOException with a fixed message, caught by IOException handlers.
 */
package talletix.SSL;

import java.io.IOException;

public class CertificateInvalidException extends IOException {
	public CertificateInvalidException() {
		super("Invalid certificate");
	}
}
