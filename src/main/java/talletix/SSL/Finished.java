/*
 * Sends or checks the finished hashes of one side of the handshake. When that side is the local
 * one, the arrays alias the hashes already in state, and output() sends them. For the peer's side,
 * fresh arrays take the received values, and input() compares them with the ones state computed
 * for that side.
 */
package talletix.SSL;

import talletix.MessageDigest;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The finished message: MD5 and SHA hashes of the handshake, as computed
  * by SSLState.finishHandshake() for the sender.
  */
class Finished extends HandshakeMessage {
	public static final byte client[] = { 0x43, 0x4C, 0x4E, 0x54 };
	public static final byte server[] = { 0x53, 0x52, 0x56, 0x52 };

	public byte md5Hash[] = new byte[16];
	public byte shaHash[] = new byte[20];
	SSLState state;
	boolean fromClient;

	public Finished(SSLState state, boolean fromClient) {
		this.state = state;
		this.fromClient = fromClient;
		if (fromClient == state.client) {
			md5Hash = fromClient ? state.md5HashClient : state.md5HashServer;
			shaHash = fromClient ? state.shaHashClient : state.shaHashServer;
		}
	}

	public void input(InputStream is) throws IOException {
		Utils.input24bit(is);
		Utils.inputByteArray(md5Hash, is);
		Utils.inputByteArray(shaHash, is);
		// A mismatch in either hash ends the handshake with an IOException.
		if (!MessageDigest.isEqual(md5Hash, fromClient ? state.md5HashClient : state.md5HashServer) ||
			!MessageDigest.isEqual(shaHash, fromClient ? state.shaHashClient : state.shaHashServer))
			throw new IOException("Finished message does not match the handshake");
	}

	public int length() {
		return 3+16+20;
	}

	public void output(OutputStream os) throws IOException {
		// The body is 36 bytes, 16 for MD5 and 20 for SHA; length() adds the 3-byte header to
		// that.
		Utils.output24bit(36, os);
		os.write(md5Hash);
		os.write(shaHash);
	}

	public String toString() {
		return "md5 "+Utils.toHexString(md5Hash)+", sha "+Utils.toHexString(shaHash);
	}
}
