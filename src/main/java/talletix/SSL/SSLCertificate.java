/*
 * Carries a certificate chain handshake body, index 0 being the sender's own certificate and the
 * last entry the root. input() parses each length-prefixed X509 entry and then verify() checks
 * every certificate against the one after it. Any parse or verification failure sends a fatal
 * alert and aborts the socket. The root is accepted by comparing its fingerprint with a configured
 * list, and the private key is only held for callers to fetch.
 */
package talletix.SSL;

import talletix.AuthenticationException;
import talletix.KeyManagementException;
import talletix.MessageDigest;
import talletix.Utils;
import talletix.X509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.Vector;

/**
  * An SSL certificate.
  */
public class SSLCertificate extends HandshakeMessage {
	public Vector certificateList;
	public SSLState state;
	public PrivateKey privateKey;
	
	public SSLCertificate() {
		this(null);
	}
	
	public SSLCertificate(SSLState state) {
		this.state = state;
		certificateList = new Vector();
	}
	
	/**
	 * The first certificate; its key is returned by getPublicKey().
	 */
	public X509 getBottomCert() {
	    return (X509)certificateList.elementAt(0);
	}

	public PrivateKey getPrivateKey() { 
	    return privateKey;
	}

	public PublicKey getPublicKey() {
	    return getBottomCert().getKey();
	}

	public void input(InputStream is) throws IOException {
		// The handshake body length restored by Handshake.input is skipped; the second field is
		// the chain length.
		Utils.input24bit(is);
		int numBytes = Utils.input24bit(is);
		byte b[] = new byte[numBytes];
		
		Utils.inputByteArray(b,is);
		ByteArrayInputStream bis = new ByteArrayInputStream(b);
		
		while (bis.available()>0) {
			// per-certificate length prefix, not needed by the X509 parser
			Utils.input24bit(bis);

			try {
				X509 certificate = new X509(bis);
				certificateList.addElement(certificate);
			}
			catch (KeyManagementException e) {
				// fatal, bad_certificate
				state.socket.sendAlert(2,42);
				state.socket.abort();
				throw new IOException(e.toString());
					
			}

		}

		// Verify if the certificate chain is kosher
		verify();
	}
	
	/**
	 * Six bytes for the two 24-bit length fields, plus 3 + size per certificate. Example: one
	 * 500-byte certificate gives 509, so output() writes 506, then 503, then 500.
	 */
	public int length() {
		int i = 6;
		Enumeration e = certificateList.elements();
		
		while (e.hasMoreElements()) {
			X509 certificate = (X509)(e.nextElement());
			i += 3 + certificate.length(); 
		}
		
		return i;
	}
	
	public void output(OutputStream os) throws IOException {
		Utils.output24bit(length()-3,os);
		Utils.output24bit(length()-6,os);
		
		Enumeration e = certificateList.elements();
		
		while (e.hasMoreElements()) {
			X509 certificate = (X509)(e.nextElement());
			Utils.output24bit(certificate.length(),os); 
			certificate.output(os);
		}
	}
	
	public X509 rootCA() {
		return (X509)(certificateList.elementAt(certificateList.size()-1));
	}
	
	/**
	 * Uses the fingerprints from the state's parameters, so state must be non-null here.
	 */
	public boolean rootCAvalid() {
		return rootCAvalid(state.params.rootCAfingerprints);
	}
	
	public boolean rootCAvalid(byte fingerprints[][]) {
		for (int i=0;i<fingerprints.length;i++)
			if (MessageDigest.isEqual(rootCA().getFingerprint(),fingerprints[i]))
				return true;

		return false;
	}

	public String toString() {
		StringBuffer result = new StringBuffer(certificateList.size()+" certificate(s):\n");
		Enumeration e = certificateList.elements();
		
		while (e.hasMoreElements()) {
			X509 certificate = (X509)(e.nextElement());
			result.append("  "+certificate+"\n"); 
		}
		
		return result.toString();
	}

	/**
	 * Links each certificate to the next as its issuer, while the last gets null as the chain's
	 * top. A failed check on a certificate whose date is in range counts as bad_certificate (42),
	 * otherwise as certificate_expired (45). Exceptions from the X509 checks also map to alert 42.
	 */
	public void verify() throws IOException {
		for (int i=0;i<certificateList.size();i++) {
			X509 certificate = (X509)(certificateList.elementAt(i));
			
			if (i!=certificateList.size()-1) 
				certificate.setIssuerCertificate((X509)(certificateList.elementAt(i+1)));
			else
				certificate.setIssuerCertificate(null);
			
			try {
				if (!certificate.verify()) {
					if (certificate.verifyCertDate()) {
						// fatal, bad_certificate
						state.socket.sendAlert(2,42);
						state.socket.abort();
						throw new CertificateInvalidException();
					}
					else {
						// fatal, certificate_expired
						state.socket.sendAlert(2,45);
						state.socket.abort();
						throw new CertificateExpiredException();
					}
				}
				
				else {
					if (state.debug)
					    state.println("Certificate "+certificate+" is valid");
				}
			}
			
			catch (AuthenticationException e) {
				state.socket.sendAlert(2,42);
				state.socket.abort();
				throw new IOException(e.toString());
			}
			
			catch (KeyManagementException e) {
				state.socket.sendAlert(2,42);
				state.socket.abort();
				throw new IOException(e.toString());
			}
		}
	}
	
}
