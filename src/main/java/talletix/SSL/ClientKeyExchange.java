/*
 * Carries the pre-master secret from client to server, either as the client's Diffie-Hellman
 * public value or as the 48-byte secret encrypted under an RSA key. The constructors that take a
 * random source run on the client and compute everything at once. The others run on the server and
 * wait for input() to recover the secret. Whether skx is set picks the Diffie-Hellman path in
 * input(), length() and output().
 */
package talletix.SSL;

import talletix.CipherException;
import talletix.RSAKey;
import talletix.RSApkcs1;
import talletix.RandomBitsSource;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
  * The client key exchange message: the pre-master secret encrypted under
  * the server's RSA key (or its temporary key), or the client's
  * Diffie-Hellman value.
  */
class ClientKeyExchange extends HandshakeMessage {
	byte pms[];
	byte encryptedPMS[];
	BigInteger dhYc;
	ServerKeyExchange skx;
	SSLCertificate serverCert;
	SSLState state;

	// server side, Diffie-Hellman
	public ClientKeyExchange(ServerKeyExchange skx, SSLState state) {
		this.skx = skx;
		this.state = state;
	}

	// server side, RSA
	public ClientKeyExchange(SSLCertificate serverCert, SSLState state) {
		this.serverCert = serverCert;
		this.state = state;
	}

	public ClientKeyExchange(ServerKeyExchange skx, RandomBitsSource rng, SSLState state) {
		this(skx, state);
		// The client's private exponent x gives Yc = g^x mod p to send, and the shared value Ys^x
		// mod p becomes the pre-master secret.
		BigInteger x = ServerKeyExchange.dhPrivate(rng, skx.dhP);
		dhYc = skx.dhG.modPow(x, skx.dhP);
		pms = Utils.toByteArray(skx.dhYs.modPow(x, skx.dhP));
	}

	public ClientKeyExchange(SSLCertificate serverCert, RandomBitsSource rng, SSLState state)
		throws IOException {
		this(serverCert, state);
		pms = new byte[48];
		rng.randomBytes(pms);
		// The first two bytes carry version 3.0, the value ProtocolVersion defaults to; the other
		// 46 bytes stay random.
		pms[0] = 3;
		pms[1] = 0;
		// A server key exchange recorded in state means the server sent a temporary RSA key, which
		// is used instead of the certificate's key.
		RSApkcs1 rsa = rsa(state.skx != null ? state.skx.getRSAKey() : serverCert.getPublicKey(), true);
		rsa.initialize(rng, 0);
		try {
			encryptedPMS = rsa.encrypt(pms);
		}
		catch (CipherException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Zeroes the secret in place; copies already handed out by preMasterSecret() keep their bytes.
	 */
	public void erasePMS() {
		Utils.setArray(pms, (byte)0);
	}

	public byte[] preMasterSecret() {
		return pms.clone();
	}

	public void input(InputStream is) throws IOException {
		int len = Utils.input24bit(is);
		if (skx != null) {
			dhYc = ServerKeyExchange.inputValue(is);
			// Needs skx to hold the server's private exponent dhX, so skx must be the message this
			// server built and sent.
			pms = Utils.toByteArray(dhYc.modPow(skx.dhX, skx.dhP));
		}
		else {
			// The RSA body has no length prefix of its own, so all len bytes are the encrypted
			// secret.
			encryptedPMS = new byte[len];
			Utils.inputByteArray(encryptedPMS, is);
			RSAKey key = (state.skx != null && state.tempKey != null) ?
				state.tempKey : (RSAKey)serverCert.getPrivateKey();
			try {
				pms = rsa(key, false).decrypt(encryptedPMS);
			}
			catch (CipherException e) {
				throw new IOException(e.toString());
			}
			if (pms.length != 48)
				throw new IOException("Bad pre-master secret length "+pms.length);
		}
	}

	public int length() {
		if (skx != null)
			return 3+2+Utils.toByteArray(dhYc).length;
		return 3+encryptedPMS.length;
	}

	public void output(OutputStream os) throws IOException {
		Utils.output24bit(length()-3, os);
		if (skx != null) {
			byte b[] = Utils.toByteArray(dhYc);
			Utils.outputShort((short)b.length, os);
			os.write(b);
		}
		else
			os.write(encryptedPMS);
	}

	public String toString() {
		return skx != null ? "DH Yc = "+dhYc : "RSA, "+encryptedPMS.length+" encrypted bytes";
	}
}
