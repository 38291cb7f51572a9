/*
 * Builds, reads and writes the server hello body: version, server random, session ID, the one
 * chosen cipher suite and one compression method byte. The no-argument constructor prepares parts
 * for input() to fill. The other constructor sets up the reply from the chosen suite, the session
 * ID and a fresh random.
 */
package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The server hello message.
  */
class ServerHello extends HandshakeMessage {
	public ProtocolVersion version = new ProtocolVersion();
	public Random random;
	public SessionID sessionID;
	public short cipherSuite;
	public int compressionMethod = 0;

	public ServerHello() {
		random = new Random();
		sessionID = new SessionID();
	}

	public ServerHello(short cipherSuite, SessionID sessionID, RandomBitsSource rng) {
		this.cipherSuite = cipherSuite;
		this.sessionID = sessionID;
		this.random = new Random(rng);
	}

	public void input(InputStream is) throws IOException {
		Utils.input24bit(is);
		version.input(is);
		random.input(is);
		sessionID.input(is);
		cipherSuite = Utils.inputShort(is);
		compressionMethod = Utils.inputByte(is) & 0xff;
	}

	public int length() {
		// The 3 counts the body length header that output() writes, 2 is the cipher suite and 1 is
		// the compression method.
		return 3+version.length()+random.length()+sessionID.length()+2+1;
	}

	public void output(OutputStream os) throws IOException {
		Utils.output24bit(length()-3, os);
		version.output(os);
		random.output(os);
		sessionID.output(os);
		Utils.outputShort(cipherSuite, os);
		os.write(compressionMethod);
	}

	public String toString() {
		return "version "+version+", "+random+", session "+sessionID+
			", cipher suite "+Integer.toString(cipherSuite & 0xffff, 16);
	}
}
