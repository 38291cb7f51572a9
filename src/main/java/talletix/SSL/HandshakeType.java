/*
 * Holds the one-byte handshake message type, read as an unsigned value from 0 to 255 and written
 * back as one byte; toString() gives the bare number.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The type of a handshake message.
  */
class HandshakeType implements Streamable {
	public int type;

	public HandshakeType() {
		this(0);
	}

	public HandshakeType(int type) {
		this.type = type;
	}

	public void input(InputStream is) throws IOException {
		type = Utils.inputByte(is) & 0xff;
	}

	public int length() {
		return 1;
	}

	public void output(OutputStream os) throws IOException {
		os.write(type);
	}

	public String toString() {
		return String.valueOf(type);
	}
}
