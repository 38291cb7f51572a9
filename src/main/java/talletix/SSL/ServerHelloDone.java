/*
 * An empty body: output() writes a zero 24-bit length, input() reads and drops it, and length()
 * counts just those 3 bytes.
 */
package talletix.SSL;

import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * A handshake message with an empty body.
  */
class ServerHelloDone extends HandshakeMessage {
	public void input(InputStream is) throws IOException {
		Utils.input24bit(is);
	}

	public int length() {
		return 3;
	}

	public void output(OutputStream os) throws IOException {
		Utils.output24bit(0, os);
	}
}
