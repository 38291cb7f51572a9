/*
 * Holds one record's content type, version and data. The array constructors copy the given bytes,
 * so later changes to the caller's array do not reach the fragment. The third constructor takes
 * all three fields from an SSLCompressed built from the ciphertext.
 */
package talletix.SSL;

import talletix.Utils;

/**
  * The plaintext form of the SSL record.
  */
class SSLPlaintext {
	public ContentType type;
	public ProtocolVersion version;
	public byte[] fragment;

	public SSLPlaintext(int type, byte b[]) {
		this(type, b, 0, b.length);
	}

	public SSLPlaintext(int type, byte b[], int off, int len) {
		this.type = new ContentType(type);
		this.version = new ProtocolVersion();
		this.fragment = new byte[len];
		System.arraycopy(b, off, fragment, 0, len);
	}

	public SSLPlaintext(SSLCiphertext c) {
		SSLCompressed sc = new SSLCompressed(c);
		this.type = sc.type;
		this.version = sc.version;
		this.fragment = sc.fragment;
	}

	public String toString() {
		return "Type "+type+", version "+version+", contents= "+Utils.toHexString(fragment);
	}
}
