/*
 * Maps a cipher suite number to its key exchange, certificate type, MAC algorithm, key-material
 * and IV sizes and export flag, and creates a fresh cipher for each direction. Any number not
 * listed, 0 included, leaves those fields at 0 and gets a pair of NullCiphers. pad1, pad2 and
 * hashSize are indexed by MACalgorithm.
 */
package talletix.SSL;

import talletix.CipherCBC;
import talletix.CoderException;
import talletix.RC4;
import talletix.StreamCipher;
import talletix.SymmetricCipher;
import talletix.Utils;

/**
  * The parameters of a cipher suite, and a fresh pair of ciphers for it.
  */
public class CipherSpec {
	/**
	 * Index 0 (no MAC) is empty, index 1 has 48 bytes and index 2 has 40. For example MACalgorithm
	 * 2 uses 40 bytes of 0x36 and a 20-byte hash.
	 */
	public static final byte pad1[][] = { {}, pad(0x36, 48), pad(0x36, 40) };
	public static final byte pad2[][] = { {}, pad(0x5c, 48), pad(0x5c, 40) };
	public static final int hashSize[] = { 0, 16, 20 };

	public short cipherSuite;
	// 1 RSA, 2 DH
	public int keyExchange;
	// 0 anonymous, 1 RSA, 3 DSA
	public int serverCertType;
	// 0 none, 1 MD5, 2 SHA
	public int MACalgorithm;
	public int keyMaterial, expKeyMaterial, IVsize;
	public boolean isExportable;
	public SymmetricCipher clientCipher, serverCipher;

	public CipherSpec() {
		this(0);
	}

	public CipherSpec(int cipherSuite) {
		this.cipherSuite = (short)cipherSuite;
		try {
			// Suite 0x0003 is the only one marked exportable and the only one where keyMaterial
			// (5) differs from expKeyMaterial (16).
			switch (cipherSuite) {
				// SSL_RSA_EXPORT_WITH_RC4_40_MD5
				case 0x0003:
				set(1, 1, 1, 5, 16, 0, true);
				clientCipher = new RC4();
				serverCipher = new RC4();
				break;

				// SSL_RSA_WITH_RC4_128_MD5
				case 0x0004:
				set(1, 1, 1, 16, 16, 0, false);
				clientCipher = new RC4();
				serverCipher = new RC4();
				break;

				// SSL_RSA_WITH_RC4_128_SHA
				case 0x0005:
				set(1, 1, 2, 16, 16, 0, false);
				clientCipher = new RC4();
				serverCipher = new RC4();
				break;

				// SSL_RSA_WITH_3DES_EDE_CBC_SHA
				case 0x000A:
				set(1, 1, 2, 24, 24, 8, false);
				// The CBC suites use 8-byte blocks and an IVsize of 8. Separate objects give each
				// direction its own chaining state.
				clientCipher = new CipherCBC("DESede", 8);
				serverCipher = new CipherCBC("DESede", 8);
				break;

				// SSL_DHE_DSS_WITH_3DES_EDE_CBC_SHA
				case 0x0013:
				set(2, 3, 2, 24, 24, 8, false);
				clientCipher = new CipherCBC("DESede", 8);
				serverCipher = new CipherCBC("DESede", 8);
				break;

				// SSL_DH_anon_WITH_RC4_128_MD5
				case 0x0018:
				set(2, 0, 1, 16, 16, 0, false);
				clientCipher = new RC4();
				serverCipher = new RC4();
				break;

				// SSL_NULL_WITH_NULL_NULL
				default:
				// The set call is skipped here, so MACalgorithm 0 selects empty pads and hashSize
				// 0.
				clientCipher = new NullCipher();
				serverCipher = new NullCipher();
			}
		}
		catch (CoderException e) {
			// A CoderException from a cipher constructor is rethrown unchecked, so this
			// constructor declares none.
			throw new IllegalStateException(e.toString());
		}
	}

	void set(int keyExchange, int serverCertType, int MACalgorithm,
			int keyMaterial, int expKeyMaterial, int IVsize, boolean isExportable) {
		this.keyExchange = keyExchange;
		this.serverCertType = serverCertType;
		this.MACalgorithm = MACalgorithm;
		this.keyMaterial = keyMaterial;
		this.expKeyMaterial = expKeyMaterial;
		this.IVsize = IVsize;
		this.isExportable = isExportable;
	}

	static byte[] pad(int value, int n) {
		byte b[] = new byte[n];
		Utils.setArray(b, (byte)value);
		return b;
	}

	public String toString() {
		// The suite number is shown as unsigned hex, so 0x000A prints as "a".
		return "cipher suite "+Integer.toString(cipherSuite & 0xffff, 16)+" ("+clientCipher.algName()+")";
	}

	/**
	  * The null cipher: output equals input.
	  */
	static class NullCipher extends StreamCipher {
		NullCipher() throws CoderException {
			super();
		}

		public String algName() {
			return "NULL";
		}

		public void initialize(talletix.RandomBitsSource rbs, int keysize) {
		}

		public void encrypt(byte in[], int off, int len, byte out[], int outOff) {
			System.arraycopy(in, off, out, outOff, len);
		}

		public void decrypt(byte in[], int off, int len, byte out[], int outOff) {
			System.arraycopy(in, off, out, outOff, len);
		}

		public void encryptOp(byte in[], int off, byte out[], int outOff) {
			out[outOff] = in[off];
		}

		public void decryptOp(byte in[], int off, byte out[], int outOff) {
			out[outOff] = in[off];
		}
	}
}
