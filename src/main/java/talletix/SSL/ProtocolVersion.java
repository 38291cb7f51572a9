/*
 * Reads and writes the version as two unsigned bytes, major then minor, and prints it as
 * "major.minor". An object that has not been read stays at the default 3.0.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * Protocol version, SSL 3.0 unless read otherwise.
  */
class ProtocolVersion implements Streamable {
	public int major = 3;
	public int minor = 0;

	public void input(InputStream is) throws IOException {
		major = Utils.inputByte(is) & 0xff;
		minor = Utils.inputByte(is) & 0xff;
	}

	public int length() {
		return 2;
	}

	public void output(OutputStream os) throws IOException {
		os.write(major);
		os.write(minor);
	}

	public String toString() {
		return major+"."+minor;
	}
}
