/*
 * One-byte message whose only allowed value is 1. input rejects any other byte, and output always
 * writes 1.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The change cipher spec message, a single byte 1.
  */
class ChangeCipherSpec implements Streamable {
	public void input(InputStream is) throws IOException {
		if (Utils.inputByte(is) != 1)
			throw new IOException("Bad change_cipher_spec");
	}

	public int length() {
		return 1;
	}

	public void output(OutputStream os) throws IOException {
		os.write(1);
	}
}
