/*
 * Reads and writes a certificate request body. It starts with a 24-bit length and a list of
 * certificate type bytes counted by one byte. Then comes a block counted by two bytes, holding
 * X500Name entries that each carry their own two-byte length. length() counts every byte, and
 * output uses it to fill in both outer lengths.
 */
package talletix.SSL;

import talletix.Utils;
import talletix.X500Name;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
  * The certificate request message: accepted certificate types and the
  * names of the certificate authorities the server trusts.
  */
class CertificateRequest extends HandshakeMessage {
	public byte certificateTypes[];
	public Vector certificateAuthorities;

	public CertificateRequest() {
		this(new byte[0], new Vector());
	}

	public CertificateRequest(byte certificateTypes[], Vector certificateAuthorities) {
		this.certificateTypes = certificateTypes;
		this.certificateAuthorities = certificateAuthorities;
	}

	public void input(InputStream is) throws IOException {
		// The 24-bit length is read and discarded; parsing relies on the inner counts instead.
		Utils.input24bit(is);
		certificateTypes = new byte[Utils.inputByte(is) & 0xff];
		Utils.inputByteArray(certificateTypes, is);
		byte b[] = new byte[Utils.inputShort(is) & 0xffff];
		Utils.inputByteArray(b, is);
		ByteArrayInputStream bis = new ByteArrayInputStream(b);
		certificateAuthorities = new Vector();
		// Each name is parsed from its own slice, so a faulty name cannot read into the next one.
		// The loop ends when the block runs out.
		while (bis.available() > 0) {
			byte name[] = new byte[Utils.inputShort(bis) & 0xffff];
			Utils.inputByteArray(name, bis);
			X500Name ca = new X500Name();
			ca.input(new ByteArrayInputStream(name));
			certificateAuthorities.addElement(ca);
		}
	}

	public int length() {
		// Counts 3 for the 24-bit length, 1 for the type count, the types, 2 for the block length,
		// and 2 plus the name's length for each CA. For example one type and one 50-byte name give
		// 59.
		int i = 3+1+certificateTypes.length+2;
		for (int j = 0; j < certificateAuthorities.size(); j++)
			i += 2+((X500Name)certificateAuthorities.elementAt(j)).length();
		return i;
	}

	public void output(OutputStream os) throws IOException {
		// The 24-bit value excludes its own three bytes.
		Utils.output24bit(length()-3, os);
		os.write(certificateTypes.length);
		os.write(certificateTypes);
		// The CA block is the total minus the 3, 1 and 2 length bytes and the types. In the
		// example above that is 59 − 6 − 1 = 52.
		Utils.outputShort((short)(length()-6-certificateTypes.length), os);
		for (int j = 0; j < certificateAuthorities.size(); j++) {
			X500Name ca = (X500Name)certificateAuthorities.elementAt(j);
			Utils.outputShort((short)ca.length(), os);
			ca.output(os);
		}
	}

	public String toString() {
		return certificateAuthorities.size()+" certificate authorities";
	}
}
