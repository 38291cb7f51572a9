/*
 * Holds the one-byte record content type. input() masks the byte to 0..255, and toString() names
 * types 20 to 23 and prints any other value as its number.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The content type of an SSL record.
  */
class ContentType implements Streamable {
	public int type;

	public ContentType() {
		this(0);
	}

	public ContentType(int type) {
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
		switch (type) {
			case 20: return "change_cipher_spec";
			case 21: return "alert";
			case 22: return "handshake";
			case 23: return "application_data";
		}
		return String.valueOf(type);
	}
}
