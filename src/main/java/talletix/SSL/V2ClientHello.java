/*
 * Writes or reads a client hello in the SSL 2.0 record layout: a two-byte header with its top bit
 * set, then a body listing the version, cipher specs, session ID and challenge. Each spec takes
 * three bytes, and an SSL 3.0 suite is sent as a zero byte followed by the suite; input() keeps
 * only those. getRandom() turns the challenge into the client random by widening it to 32 bytes.
 */
package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Streamable;
import talletix.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
  * A client hello in SSL 2.0 form, offering SSL 3.0. Its body goes into
  * the handshake hashes as it is written or read.
  */
class V2ClientHello implements Streamable {
	public ProtocolVersion version = new ProtocolVersion();
	short cipherSuites[] = new short[0];
	SessionID sessionID = new SessionID();
	byte challenge[] = new byte[0];
	SSLState state;

	public V2ClientHello(SSLState state) {
		this.state = state;
	}

	public V2ClientHello(short cipherSuites[], RandomBitsSource rng, SessionID sessionID, SSLState state) {
		this(state);
		this.cipherSuites = cipherSuites;
		if (sessionID != null)
			this.sessionID = sessionID;
		challenge = Utils.toBytes(new Random(rng));
	}

	public short[] getCipherSuites() {
		return cipherSuites;
	}

	public Random getRandom() throws IOException {
		byte b[] = new byte[32];
		// The challenge goes at the end with zeros in front, so a 16-byte challenge fills bytes 16
		// to 31.
		System.arraycopy(challenge, 0, b, 32-challenge.length, challenge.length);
		Random random = new Random();
		random.input(new ByteArrayInputStream(b));
		return random;
	}

	public SessionID getSessionID() {
		return sessionID;
	}

	byte[] body() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Message type 1 leads the body, and input() rejects anything else.
		bos.write(1);
		version.output(bos);
		// Three bytes per spec, so 6 suites give a length of 18.
		Utils.outputShort((short)(3*cipherSuites.length), bos);
		Utils.outputShort((short)sessionID.id.length, bos);
		Utils.outputShort((short)challenge.length, bos);
		for (int i = 0; i < cipherSuites.length; i++) {
			bos.write(0);
			Utils.outputShort(cipherSuites[i], bos);
		}
		bos.write(sessionID.id);
		bos.write(challenge);
		return bos.toByteArray();
	}

	void hash(byte b[]) {
		state.md5Handshake.update(b);
		state.shaHandshake.update(b);
	}

	public void input(InputStream is) throws IOException {
		int b0 = Utils.inputByte(is) & 0xff;
		// The length is the low 15 bits of the two header bytes, so 0x81 0x2C gives 300.
		int len = ((b0 & 0x7f) << 8) | (Utils.inputByte(is) & 0xff);
		if ((b0 & 0x80) == 0)
			throw new IOException("Not an SSL 2.0 client hello");
		byte b[] = new byte[len];
		Utils.inputByteArray(b, is);
		// The raw body enters the handshake hashes before it is parsed, the same bytes that
		// output() hashes.
		hash(b);
		ByteArrayInputStream bis = new ByteArrayInputStream(b);
		if (Utils.inputByte(bis) != 1)
			throw new IOException("Not an SSL 2.0 client hello");
		version.input(bis);
		byte specs[] = new byte[Utils.inputShort(bis) & 0xffff];
		sessionID.id = new byte[Utils.inputShort(bis) & 0xffff];
		challenge = new byte[Utils.inputShort(bis) & 0xffff];
		// The lengths are checked before any of the lists are read.
		if (specs.length % 3 != 0 || sessionID.id.length > 32 || challenge.length > 32)
			throw new IOException("Bad SSL 2.0 client hello");
		Utils.inputByteArray(specs, bis);
		Utils.inputByteArray(sessionID.id, bis);
		Utils.inputByteArray(challenge, bis);
		// SSL 2.0 cipher kinds have a nonzero first byte
		Vector v = new Vector();
		for (int i = 0; i < specs.length; i += 3)
			if (specs[i] == 0)
				v.addElement(new Short(Utils.bytesToShort(specs[i+1], specs[i+2])));
		cipherSuites = new short[v.size()];
		for (int i = 0; i < cipherSuites.length; i++)
			cipherSuites[i] = ((Short)v.elementAt(i)).shortValue();
	}

	public int length() {
		try {
			return 2+body().length;
		}
		catch (IOException e) {
			return 0;
		}
	}

	public void output(OutputStream os) throws IOException {
		byte b[] = body();
		// The first byte gets the top bit set, and os.write keeps only the low 8 bits of b.length,
		// so 300 goes out as 0x81 then 0x2C. Bodies must stay under 32768 bytes for the length to
		// fit in 15 bits.
		os.write(0x80 | (b.length >> 8));
		os.write(b.length);
		os.write(b);
		hash(b);
	}

	public String toString() {
		StringBuffer result = new StringBuffer("version "+version+", session "+sessionID+
			", challenge "+Utils.toHexString(challenge)+", cipher suites");
		for (int i = 0; i < cipherSuites.length; i++)
			result.append(" "+Integer.toString(cipherSuites[i] & 0xffff, 16));
		return result.toString();
	}
}
