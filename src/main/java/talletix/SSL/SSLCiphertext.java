/*
 * Pairs a record header (type and version) with a GenericCipher fragment for the encrypted form.
 * The sending constructors build the fragment from compressed data, which computes its MAC and
 * padding right away. The state-only constructor leaves the fragment unset until input() reads one
 * using the same type.
 */
package talletix.SSL;

import talletix.Streamable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The ciphertext form of the SSL record.  This contains a generic block/stream cipher.
  */
class SSLCiphertext implements Streamable {
	public ContentType type;
	public ProtocolVersion version;
	public SSLState state;
	
	public GenericCipher fragment;

	/**
	 * The MAC and padding are fixed here from the current outSeqNum and write cipher, not at
	 * output time.
	 */
	public SSLCiphertext(SSLCompressed ssl,SSLState state) {
		this.state = state;
		this.type = ssl.type;
		this.version = ssl.version;
		this.fragment = new GenericCipher(ssl.type,ssl.fragment,state);
	}

	public SSLCiphertext(SSLPlaintext ssl,SSLState state) {
		this(new SSLCompressed(ssl),state);
	}

	public SSLCiphertext(SSLState state) {
		this.state = state;
		this.type = new ContentType();
		this.version = new ProtocolVersion();
	}
	
	public void input(InputStream is) throws IOException {
		this.type.input(is);
		this.version.input(is);
		this.fragment = new GenericCipher(type,state);
		this.fragment.input(is);
	}
	
	public int length() {
		return type.length()+version.length()+fragment.length();
	}
	
	public void output(OutputStream os) throws IOException {
		this.type.output(os);
		this.version.output(os);
		this.fragment.output(os);
	}
	
	/**
	 * Decodes the content with the platform default charset.
	 */
	public String toString() {
		return "Type "+type.toString()+", version "+version.toString()+
			", contents= "+(new String(fragment.content));
	}
}
