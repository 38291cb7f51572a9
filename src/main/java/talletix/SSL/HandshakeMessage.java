/*
 * Collects the signing and key helpers that the handshake messages share. sign() and verify() pick
 * the method from the key's algorithm. An RSA key signs the 36-byte MD5 and SHA hashes joined by
 * concat(), and any other key is used with DSA over the 20-byte SHA hash alone. rsa() sets up a
 * PKCS #1 cipher for one direction.
 */
package talletix.SSL;

import talletix.CipherException;
import talletix.CoderException;
import talletix.MessageDigest;
import talletix.RSAKey;
import talletix.RSApkcs1;
import talletix.Streamable;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

/**
  * The body of a handshake message. Its length() counts its own 24-bit
  * body length, which output() writes and input() reads first.
  */
public abstract class HandshakeMessage implements Streamable {

	// Signs MD5 and SHA hashes under RSA, or the SHA hash alone under DSA.
	static byte[] sign(PrivateKey key, byte md5[], byte sha[]) throws IOException {
		// Cryptographic failures while signing are raised as IOException, whereas verify() reports
		// the same failures as false.
		try {
			if (key.getAlgorithm().equals("RSA"))
				return rsa(key, true).encrypt(concat(md5, sha));
			Signature dsa = Signature.getInstance("NONEwithDSA");
			dsa.initSign(key);
			dsa.update(sha);
			return dsa.sign();
		}
		catch (CipherException e) {
			throw new IOException(e.toString());
		}
		catch (GeneralSecurityException e) {
			throw new IOException(e.toString());
		}
	}

	static boolean verify(PublicKey key, byte md5[], byte sha[], byte signature[]) throws IOException {
		try {
			if (key.getAlgorithm().equals("RSA"))
				return MessageDigest.isEqual(rsa(key, false).decrypt(signature), concat(md5, sha));
			Signature dsa = Signature.getInstance("NONEwithDSA");
			dsa.initVerify(key);
			dsa.update(sha);
			return dsa.verify(signature);
		}
		catch (CipherException e) {
			return false;
		}
		catch (GeneralSecurityException e) {
			return false;
		}
	}

	/**
	 * For signing, the private key is set as the encryption key; for checking a signature or
	 * decrypting a secret, it is set as the decryption key. The cast fails for keys that are not
	 * RSAKey.
	 */
	static RSApkcs1 rsa(Key key, boolean encrypt) throws IOException {
		try {
			RSApkcs1 rsa = new RSApkcs1();
			if (encrypt)
				rsa.setEncryptionKey((RSAKey)key);
			else
				rsa.setDecryptionKey((RSAKey)key);
			return rsa;
		}
		catch (CoderException e) {
			throw new IOException(e.toString());
		}
	}

	static byte[] concat(byte a[], byte b[]) {
		byte c[] = new byte[a.length+b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
