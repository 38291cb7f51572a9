/*
 * Builds, reads and writes the client hello body: protocol version, client random, session ID, a
 * list of 16-bit cipher suites and a list of compression methods. The no-argument constructor
 * prepares empty parts for input() to fill. The other constructor sets up an outgoing hello from
 * the suites to offer and, when one is given, a session to resume.
 */
package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The client hello message.
  */
class ClientHello extends HandshakeMessage {
	public ProtocolVersion version = new ProtocolVersion();
	public Random random;
	public SessionID sessionID;
	public short cipherSuites[];
	public byte compressionMethods[] = { 0 };

	public ClientHello() {
		random = new Random();
		sessionID = new SessionID();
		cipherSuites = new short[0];
	}

	public ClientHello(short cipherSuites[], RandomBitsSource rng, SessionID sessionID) {
		this.cipherSuites = cipherSuites;
		this.random = new Random(rng);
		// A null session means a new session, and its empty ID is written as a single zero length
		// byte.
		this.sessionID = (sessionID == null ? new SessionID() : sessionID);
	}

	// trailing extensions, if any, are left unread
	public void input(InputStream is) throws IOException {
		Utils.input24bit(is);
		version.input(is);
		random.input(is);
		sessionID.input(is);
		// The suite list is prefixed by its length in bytes, two per suite, so a prefix of 12
		// gives 6 suites; the mask keeps lengths above 32767 positive.
		cipherSuites = new short[(Utils.inputShort(is) & 0xffff)/2];
		for (int i = 0; i < cipherSuites.length; i++)
			cipherSuites[i] = Utils.inputShort(is);
		compressionMethods = new byte[Utils.inputByte(is) & 0xff];
		Utils.inputByteArray(compressionMethods, is);
	}

	public int length() {
		// The leading 3 counts the 24-bit body length itself, which is why output() writes
		// length()-3; the 2 and 1 are the length prefixes of the suite and compression lists.
		return 3+version.length()+random.length()+sessionID.length()+
			2+2*cipherSuites.length+1+compressionMethods.length;
	}

	public void output(OutputStream os) throws IOException {
		Utils.output24bit(length()-3, os);
		version.output(os);
		random.output(os);
		sessionID.output(os);
		Utils.outputShort((short)(2*cipherSuites.length), os);
		for (int i = 0; i < cipherSuites.length; i++)
			Utils.outputShort(cipherSuites[i], os);
		os.write(compressionMethods.length);
		os.write(compressionMethods);
	}

	public String toString() {
		StringBuffer result = new StringBuffer("version "+version+", "+random+", session "+sessionID+", cipher suites");
		for (int i = 0; i < cipherSuites.length; i++)
			result.append(" "+Integer.toString(cipherSuites[i] & 0xffff, 16));
		return result.toString();
	}
}
