/*
 * Alert body of two bytes: the level, then the description. Both are read as unsigned values and
 * written as their low bytes.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * An alert message: level 1 warning, 2 fatal, and a description.
  */
class Alert implements Streamable {
	public int level;
	public int description;

	public Alert() {
		// Both fields stay 0 until input or the two-argument constructor sets them.
		this(0, 0);
	}

	public Alert(int level, int description) {
		this.level = level;
		this.description = description;
	}

	public void input(InputStream is) throws IOException {
		level = Utils.inputByte(is) & 0xff;
		description = Utils.inputByte(is) & 0xff;
	}

	public int length() {
		return 2;
	}

	public void output(OutputStream os) throws IOException {
		os.write(level);
		os.write(description);
	}

	public String toString() {
		// Any level other than 2 prints as a warning.
		return (level == 2 ? "fatal " : "warning ")+description;
	}
}
