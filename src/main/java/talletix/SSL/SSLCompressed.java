/*
 * Moves a record between its plaintext and ciphertext forms with no compression, so the fragment
 * bytes pass through unchanged. The constructors share the source record's type, version and
 * fragment objects rather than copying them. input() reads a 2-byte length, refuses anything over
 * 17408 (2^14 + 1024), then reads that many bytes.
 */
package talletix.SSL;

import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * The compressed record.
 * No compression is applied, so this is just a placeholder class with a
 * 1-1 map between compressed and uncompressed records.
 */
class SSLCompressed implements Streamable {
	public ContentType type;
	public ProtocolVersion version;
	public byte[] fragment;
	
	public SSLCompressed(SSLCiphertext sslc) {
		this.type = sslc.type;
		this.version = sslc.version;
		this.fragment = sslc.fragment.content;
	}
	
	public SSLCompressed(SSLPlaintext sslp) {
		this.type = sslp.type;
		this.version = sslp.version;
		this.fragment = sslp.fragment;
	}
	
	/**
	 * Reads into the existing type and version objects, so a source record that shares them also
	 * sees the new values.
	 */
	public void input(InputStream is) throws IOException {
		this.type.input(is);
		this.version.input(is);
	
               int length = Utils.inputShort(is);

               if (length>17408)
               	throw new IOException("fragment longer than 2^14 bytes");

               fragment = new byte[length];
		Utils.inputByteArray(fragment,is);
	}
	
	/**
	 * The header, a 2-byte length and the fragment bytes.
	 */
	public int length() {
		return type.length()+version.length()+2+fragment.length;
	}
	
	public void output(OutputStream os) throws IOException {
		this.type.output(os);
		this.version.output(os);
		Utils.outputShort((short)(this.fragment.length),os);
		os.write(this.fragment);
	}
	
	public String toString() {
		return "Type "+type.toString()+", version "+version.toString()+", length="+fragment.length+
            ", contents= "+(new String(fragment));
	}
}
