/*
 * Produces and checks the client's signature over the handshake. md5Hash and shaHash clone the
 * running handshake digests held in the state and add an inner and an outer round with the master
 * secret and pad bytes, so the running digests can still take more input. The constructor signs
 * only when state.client is set. input reads a signature and checks it against the client
 * certificate's public key, so state.clientCert must be set before either is used.
 */
package talletix.SSL;

import talletix.MD5;
import talletix.MessageDigest;
import talletix.SHA;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The certificate verify message: the client's signature over the
  * handshake so far and the master secret.
  */
class CertificateVerify extends HandshakeMessage {
	byte signature[] = new byte[0];
	SSLState state;

	public CertificateVerify(SSLState state) throws IOException {
		this.state = state;
		if (state.client)
			signature = sign(state.clientCert.getPrivateKey(), md5Hash(), shaHash());
	}

	byte[] md5Hash() {
		return hash((MessageDigest)state.md5Handshake.clone(), new MD5(), 1);
	}

	byte[] shaHash() {
		return hash((MessageDigest)state.shaHandshake.clone(), new SHA(), 2);
	}

	/**
	 * inner = H(handshake ‖ master ‖ pad1) and outer = H(master ‖ pad2 ‖ inner). alg picks 48 pad
	 * bytes for MD5 and 40 for SHA.
	 */
	byte[] hash(MessageDigest inner, MessageDigest outer, int alg) {
		inner.update(state.masterSecret);
		inner.update(CipherSpec.pad1[alg]);
		inner.computeCurrent();
		outer.update(state.masterSecret);
		outer.update(CipherSpec.pad2[alg]);
		outer.update(inner.digestBits);
		outer.computeCurrent();
		return outer.digestBits;
	}

	public void input(InputStream is) throws IOException {
		Utils.input24bit(is);
		signature = new byte[Utils.inputShort(is) & 0xffff];
		Utils.inputByteArray(signature, is);
		// A signature that does not verify ends parsing with an IOException.
		if (!verify(state.clientCert.getPublicKey(), md5Hash(), shaHash(), signature))
			throw new IOException("Bad signature on certificate verify");
	}

	public int length() {
		// Counts the 3-byte message length, the 2-byte signature length and the signature itself.
		return 3+2+signature.length;
	}

	public void output(OutputStream os) throws IOException {
		Utils.output24bit(length()-3, os);
		Utils.outputShort((short)signature.length, os);
		os.write(signature);
	}

	public String toString() {
		return "signature "+Utils.toHexString(signature);
	}
}
