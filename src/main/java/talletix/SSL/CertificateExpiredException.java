/*
 * An IOException with a fixed message, caught by IOException handlers.
 */
package talletix.SSL;

import java.io.IOException;

public class CertificateExpiredException extends IOException {
	public CertificateExpiredException() {
		super("Certificate expired");
	}
}
