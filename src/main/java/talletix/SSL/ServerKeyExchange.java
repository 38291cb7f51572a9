/*
 * Sends the server's temporary key material and checks it on the client. On the server, a
 * constructor fills either the Diffie-Hellman values p, g and Ys or an RSA modulus and exponent,
 * then signs them. On the client, input() reads the values that the suite's key exchange calls for
 * and verifies the signature. Both sides hash the client random, the server random and the encoded
 * values, so state must already hold both randoms, the current cipher suite and the server
 * certificate. A suite whose serverCertType is 0 carries no signature.
 */
package talletix.SSL;

import talletix.MD5;
import talletix.RSAPublicKey;
import talletix.RandomBitsSource;
import talletix.SHA;
import talletix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
  * The server key exchange message: Diffie-Hellman parameters or a
  * temporary RSA key, signed with the server certificate's key unless the
  * server is anonymous.
  */
class ServerKeyExchange extends HandshakeMessage {
	public BigInteger dhP, dhG, dhYs;
	public BigInteger rsaModulus, rsaExponent;
	BigInteger dhX;
	byte signature[] = new byte[0];
	SSLState state;

	public ServerKeyExchange(SSLState state) {
		this.state = state;
	}

	public ServerKeyExchange(RandomBitsSource rng, BigInteger p, BigInteger g, SSLState state)
		throws IOException {
		this(state);
		dhP = p;
		dhG = g;
		// The server keeps dhX so that ClientKeyExchange.input() can compute the shared secret
		// from the client's Yc.
		dhX = dhPrivate(rng, p);
		dhYs = g.modPow(dhX, p);
		sign();
	}

	public ServerKeyExchange(RSAPublicKey key, SSLState state) throws IOException {
		this(state);
		rsaModulus = key.getModulus();
		rsaExponent = key.getExponent();
		sign();
	}

	static BigInteger dhPrivate(RandomBitsSource rng, BigInteger p) {
		// Draws as many random bytes as p has, rounded up, which is 128 for a 1024-bit p. Reducing
		// mod p-2 and adding 1 keeps x between 1 and p-2.
		byte x[] = new byte[(p.bitLength()+7)/8];
		rng.randomBytes(x);
		return new BigInteger(1, x).mod(p.subtract(BigInteger.valueOf(2))).add(BigInteger.ONE);
	}

	public RSAPublicKey getRSAKey() {
		return new RSAPublicKey(rsaModulus, rsaExponent);
	}

	byte[] params() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A set dhP marks Diffie-Hellman values; each value is written as a 2-byte length followed
		// by its bytes.
		BigInteger values[] = (dhP != null ?
			new BigInteger[] { dhP, dhG, dhYs } :
			new BigInteger[] { rsaModulus, rsaExponent });
		for (int i = 0; i < values.length; i++) {
			byte b[] = Utils.toByteArray(values[i]);
			Utils.outputShort((short)b.length, bos);
			bos.write(b);
		}
		return bos.toByteArray();
	}

	byte[][] hashes() throws IOException {
		MD5 md5 = new MD5();
		SHA sha = new SHA();
		byte data[][] = { Utils.toBytes(state.clientRandom), Utils.toBytes(state.serverRandom), params() };
		for (int i = 0; i < data.length; i++) {
			md5.update(data[i]);
			sha.update(data[i]);
		}
		md5.computeCurrent();
		sha.computeCurrent();
		return new byte[][] { md5.digestBits, sha.digestBits };
	}

	void sign() throws IOException {
		if (state.currentCS.serverCertType != 0) {
			byte h[][] = hashes();
			signature = sign(state.serverCert.getPrivateKey(), h[0], h[1]);
		}
	}

	public void input(InputStream is) throws IOException {
		Utils.input24bit(is);
		// Key exchange kind 2 is read as three Diffie-Hellman values, and any other kind as an RSA
		// modulus and exponent.
		if (state.currentCS.keyExchange == 2) {
			dhP = inputValue(is);
			dhG = inputValue(is);
			dhYs = inputValue(is);
		}
		else {
			rsaModulus = inputValue(is);
			rsaExponent = inputValue(is);
		}
		if (state.currentCS.serverCertType != 0) {
			signature = new byte[Utils.inputShort(is) & 0xffff];
			Utils.inputByteArray(signature, is);
			byte h[][] = hashes();
			if (!verify(state.serverCert.getPublicKey(), h[0], h[1], signature))
				throw new IOException("Bad signature on server key exchange");
		}
	}

	static BigInteger inputValue(InputStream is) throws IOException {
		return Utils.inputBignum(Utils.inputShort(is) & 0xffff, is);
	}

	public int length() {
		try {
			return 3+params().length+(state.currentCS.serverCertType != 0 ? 2+signature.length : 0);
		}
		catch (IOException e) {
			return 0;
		}
	}

	public void output(OutputStream os) throws IOException {
		Utils.output24bit(length()-3, os);
		os.write(params());
		if (state.currentCS.serverCertType != 0) {
			Utils.outputShort((short)signature.length, os);
			os.write(signature);
		}
	}

	public String toString() {
		return dhP != null ? "DH p = "+dhP+", g = "+dhG+", Ys = "+dhYs :
			"RSA modulus = "+rsaModulus+", exponent = "+rsaExponent;
	}
}
