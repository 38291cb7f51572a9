/*
 * Holds a session identifier of 0 to 32 bytes, written as a length byte followed by the bytes. An
 * empty ID means no session, and the random constructor makes a fresh 32-byte one. equals() and
 * hashCode() both go by the bytes, so two objects with the same bytes match as hash table keys.
 */
package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
  * An SSL session identifier, compared by its bytes.
  */
public class SessionID implements Streamable {
	public byte id[];

	public SessionID() {
		id = new byte[0];
	}

	public SessionID(RandomBitsSource rng) {
		id = new byte[32];
		rng.randomBytes(id);
	}

	public void input(InputStream is) throws IOException {
		id = new byte[Utils.inputByte(is) & 0xff];
		if (id.length > 32)
			throw new IOException("Session ID too long");
		Utils.inputByteArray(id, is);
	}

	public int length() {
		return 1+id.length;
	}

	public void output(OutputStream os) throws IOException {
		os.write(id.length);
		os.write(id);
	}

	public boolean equals(Object o) {
		return o instanceof SessionID && Arrays.equals(id, ((SessionID)o).id);
	}

	public int hashCode() {
		return Arrays.hashCode(id);
	}

	public String toString() {
		return Utils.toHexString(id);
	}
}
