package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Date;

import sun.security.provider.DSAPublicKey;

/**
 * The class contains a public key and information about the certificate
 * holder. It contains the name of the certificiate holder and that
 * person's public key. It also contains the name and signature of the
 * person or organization that issued the certificate.
 */

public class X509 extends Certificate implements Streamable
{
	/** Issuer's digital fingerprint */
	protected byte	fingerprint[];

	/** Record contents in the form of bytes */
	protected byte   contents[];

	/** Certificate issuer's name */
	protected X500Name	issuer;

	/** Issuer's certificate */
	protected X509	    issuerCertificate;

	/** Date before which this certificate is invalid */
	protected Date		notBeforeDate;

	/** Date after which this certificate is invalid */
	protected Date		notAfterDate;

	/**
	 * Causes the certificate to be loaded from a file.
	 *
	 * @param			Certificate file (a disk file).
	 * @exception	KeyManagementException The certificate data could not
	 * 					be loaded.
	 */

	public X509(File certificateFile) throws KeyManagementException
	{
		super(certificateFile);
	}

	/**
	 * Causes the certificate to be read directly from an input stream.
	 *
	 * @param			Certificate stream (an open text file).
	 * @exception	KeyManagementException The certificate data could not
	 * 					be loaded.
	 */

	public X509(InputStream certificateStream) throws KeyManagementException
	{
		super(certificateStream);
	}

	/**
	 * Causes the certificate to be loaded from a URL.
	 *
	 * @param			Certificate URL (an Internet URL).
	 * @exception	KeyManagementException The certificate data could not
	 * 					be loaded.
	 */

	public X509(URL certificateURL) throws KeyManagementException
	{
		super(certificateURL);
	}

	/**
	 * Returns the certificate's fingerprint (MD5 hash of certificate.)
	 */

	public byte[] getFingerprint()
	{
		return(fingerprint);
	}

	/**
	 * Returns certificate issuer's name.
	 */

	public X500Name getIssuer()
	{
		return(issuer);
	}

	/**
	 * Returns issuer's certificate (null if this certificate
	 * is the master or "CA" certificate).
	 */

	public X509 getIssuerCertificate()
	{
		return(issuerCertificate);
	}

	/**
	 * Sets the internal state of the object. This method is
	 * called when the object is created.
	 *
	 * @exception	KeyManagementException The certificate data could not
	 * 					be loaded.
	 */

	public void initialize(InputStream s) throws KeyManagementException
	{
		try
		{
			input(s);
		}
		catch (IOException e)
		{
			throw new KeyManagementException(e.toString());
		}
	}

	/**
	 * Reads the certificate record (as defined by X.509) from
	 * a stream.
	 */

	public void input(InputStream s) throws IOException
	{
		// Certificate layout, defined in ASN.1 as:
		// Certificate ::= SIGNED SEQUENCE {
		// 	version[0] INTEGER {v1(0),v2(1),v3(2)},
		// 	serialNumber INTEGER,
		// 	signature AlgorithmIdentifier
		// 	issuer Name
		// 	validity Validity
		// 	subject Name
		// 	subjectPublicKeyInfo SubjectPublicKeyInfo,
		// 	issuerUniqueIdentifier[1] UniqueIdentifier OPTIONAL,
		//	subjectIdentifier[2] UniqueIdentifier OPTIONAL
		// }

		ASN1Header h = new ASN1Header();
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Load the certificate record header

		h.input(s);
		h.output(out);
		out.write(h.readBody(s));

		// Convert to a byte array and save it

		contents = out.toByteArray();

		// Compute the MD5 fingerprint and create input stream to read the contents

		MD5 md5 = new MD5();
		md5.update(contents);
		md5.computeCurrent();
		fingerprint = md5.digestBits;
		ByteArrayInputStream is = new ByteArrayInputStream(contents);
		h.input(is);

		// There should be a sequence within the certificate record
		// containing the contents we want to check out.

		h.input(is);

		// First field is either the version (tagged 0) or the
		// serial number. Skip it.

		h.input(is);
		h.skipBody(is);

		// If a version number (tagged 0) was present, the serial
		// number follows. Skip it too.

		if (h.tag == 0)
		{
			h.input(is);
			h.skipBody(is);
		}

		// Next field is the sequence which identifies the signature
		// algorithm. We just skip over it.

		h.input(is);
		h.skipBody(is);

		// Next field is the issuer. Read it.

		issuer = new X500Name();

		issuer.input(is);

		// Next field is the validity period. Read it.

		h.input(is);

		h.input(is);
		notBeforeDate = ASN1Utils.inputASN1Date(h, is);
		h.input(is);
		notAfterDate = ASN1Utils.inputASN1Date(h, is);

		// Next field is the identity of the certificate "holder"
		// (client or server.) Read it.

		holder = new X500Name();
		((X500Name) holder).input(is);

		// Next field is the sequence containing the holder's public key.

		h.input(is);

		// Create and load a stream containing the contents

      ByteArrayOutputStream contentsStream = new ByteArrayOutputStream();
		h.output(contentsStream);
		contentsStream.write(h.readBody(is));

      byte        contents[] = contentsStream.toByteArray();
      ByteArrayInputStream contentsInStream = new ByteArrayInputStream(contents);

		// Stream must contain a sequence containing the public key
		// signature algorithm and the bitstring containing the public key.

		h.input(contentsInStream);

		// The signature algorithm matters.

		h.input(contentsInStream);

		// List must now have an object ID tag and the object ID itself.
		// The ID indicates the key's encryption algorithm

		h.input(contentsInStream);
		int algorithmOID[] = ASN1Utils.inputASN1ObjectID(h, contentsInStream);

		// OIW algorithm ID indicates a DSA key

		if (	(ASN1Utils.isPrefix(ASN1Utils.oiwAlgID, algorithmOID)) &&
			(algorithmOID.length == ASN1Utils.oiwAlgID.length + 1) &&
			(algorithmOID[ASN1Utils.oiwAlgID.length] == 12)	)
		{
			// It is a DSA key

			try
			{
				key = new DSAPublicKey(contentsStream.toByteArray());
			}
			catch (InvalidKeyException e)
			{
				throw new IOException(e.toString());
			}
		}

		// PKCS1 algorithm ID indicates an RSA key.

		else if (	(ASN1Utils.isPrefix(ASN1Utils.pkcsID, algorithmOID)) &&
			(algorithmOID.length == ASN1Utils.pkcsID.length + 2) &&
			(algorithmOID[ASN1Utils.pkcsID.length] == 1) &&
			(algorithmOID[ASN1Utils.pkcsID.length + 1] == 1)	)
		{
			// Read null value and key value

			h.input(contentsInStream);
			h.skipBody(contentsInStream);
			h.input(contentsInStream);
			byte keyBytes[] = ASN1Utils.inputASN1BitString(h, contentsInStream);

			// Load it into the key

			key = new RSAPublicKey(keyBytes);
		}
		else
		{
			throw new IOException("Unknown public-key algorithm");
		}
	}

	/**
	 * Returns the length of the stream representation of the certificate.
	 */

	public int length()
	{
		return(contents.length);
	}

	/**
	 * Writes the certificate (standard X.509 format) to a stream.
	 */

	public void output(OutputStream s) throws IOException
	{
		s.write(contents);
	}

	/**
	 * Saves the certificate in the X.509 format.
	 */

	public void save(OutputStream s)
	{
		try
		{
			output(s);
		}
		catch (IOException e)
		{
			// Do nothing
		}
	}

	/**
	 * Sets the issuer's certificate, used to verify this certificate's signature.
	 */

	public void setIssuerCertificate(X509 issuerCertificate)
	{
		this.issuerCertificate = issuerCertificate;
	}

	/**
	 * Returns a the certificate in the form of a string.
	 */

	public String toString()
	{
		return("fingerprint = "			+	Utils.toHexString(fingerprint)	+
				 ", not before = "			+	notBeforeDate						+
				 ", not after = "			+	notAfterDate						+
				 ", holder = "				+	holder								+
				 ", issuer = "				+	issuer								+
				 ", key = "					+	key									);
	}

	/**
	 * Verifies a self-signed certificate or an authenticated (parent)
	 * certificate.
	 *
	 * @return			True if the certificate is current and its signature is
	 * 					valid under the issuer certificate, or under its own
	 * 					key when no issuer certificate is set.
	 */

	public boolean verify() throws KeyManagementException, AuthenticationException
	{
		// Verify certificate date

		if (!verifyCertDate())
		{
			return(false);
		}

		// Verify internal signature of certificate

		if (!verifyCertSignature())
		{
			return(false);
		}
		validated = true;
		return(true);
	}

	/**
	 * Checks the date of the certificate.
	 *
	 * @return			True if the certificate is current.
	 */

	public boolean verifyCertDate()
	{
		// Current date must lie between notBeforeDate and notAfterDate

		Date now = new Date();
      return(	(!now.before(notBeforeDate)) &&
      	(!now.after(notAfterDate)));
	}

	/**
	 * Verifies a certificate's signature.
	 */

	public boolean verifyCertSignature() throws KeyManagementException, AuthenticationException
	{
		try
		{
			// Open input and output streams for writing data

			ByteArrayInputStream w = new ByteArrayInputStream(contents);
			ByteArrayOutputStream tbsStream = new ByteArrayOutputStream();

			// Load To Be Signed digest from certificate
			// search for the first sequence in the input stream

			ASN1Header h = new ASN1Header();

			// Skip over certificate header

			h.input(w);

			// Read the header of the To Be Signed sequence

			h.input(w);

			// Read the certificate's body as the contents of the
			// To Be Signed sequence

			h.output(tbsStream);
			tbsStream.write(h.readBody(w));
			byte        tbsBytes[] = tbsStream.toByteArray();

			// Skip over the sequence containing the signature algorithm

			h.input(w);
			h.skipBody(w);

			// Now we should be at the end of the certificate, should be
			// pointing at a bitstring which contains the actual signature.

			h.input(w);
			byte        signature[] = ASN1Utils.inputASN1BitString(h, w);

			return((issuerCertificate != null ? issuerCertificate : this).verifySignature(tbsBytes, signature));
		}
		catch (IOException e)
		{
			throw new AuthenticationException(e.toString());
		}
	}

 	/**
 	 * Validates an object's digital signature using DSA or RSA.
 	 *
 	 * @param			data The object to be validated.
 	 * @param			signature Public-key signature of the object.
 	 * @return			True if the object is verified.
 	 */

	public boolean verifySignature(byte data[], byte signature[]) throws AuthenticationException
	{
		try
		{
			// Determine key type

			if (key.getAlgorithm().equals("RSA"))
			{
				return(new RSAMDSignature(this, signature, data).verify());
			}
			else if (key.getAlgorithm().equals("DSA"))
			{
				java.security.Signature checker = java.security.Signature.getInstance("DSA");
				checker.initVerify(key);
				checker.update(data);
				return(checker.verify(signature));
			}
			else
			{
				throw new AuthenticationException("Unknown signature algorithm");
			}
		}
		catch (CipherException e)
		{
			throw new AuthenticationException(e.toString());
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new AuthenticationException(e.toString());
		}
		catch (SignatureException e)
		{
			throw new AuthenticationException(e.toString());
		}
		catch (InvalidKeyException e)
		{
			throw new AuthenticationException(e.toString());
		}
	}
}
