package talletix;

import talletix.ASN1.ASN1Header;
import talletix.ASN1.ASN1Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implements the X.500 Distinguished Name format for
 * X.509 Certificates.
 */

public class X500Name extends Entity implements Streamable
{
	/** Country name */
	protected String	countryName;

	/** State or province */
	protected String	stateName;

	/** Locality name */
	protected String	localityName;

	/** Company or organization name */
	protected String	organizationName;

	/** Organizational unit */
	protected String	orgUnitName;

	/** Electronic mail address */
	protected String	email;

	/** Contents of X500Name record in the form of bytes */
	protected byte    contents[];

	/**
	 * Generates the contents array
	 * from the other attributes.
	 */

	void generateContents()
	{
		try
		{
			// Write structure header

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream nameStream = new ByteArrayOutputStream();

			writeX500Attr(name,				3,	nameStream);
			writeX500Attr(countryName,		6,	nameStream);
			writeX500Attr(localityName,	7,	nameStream);
			writeX500Attr(stateName,		8,	nameStream);
			writeX500Attr(organizationName,10,	nameStream);
			writeX500Attr(orgUnitName,		11,	nameStream);
			writePKCS9Attr(email,			1,		nameStream);

			byte	absContents[] = nameStream.toByteArray();

			(ASN1Utils.structHeader(absContents.length)).output(out);
			out.write(absContents);

			// Remember results

			contents = out.toByteArray();
		}
		catch (IOException e)
		{
			// Shouldn't happen
		}
	}

	/**
	 * Returns country name.
	 */

	public String getCountryName()
	{
		return(countryName);
	}

	/**
	 * Returns e-mail address.
	 */

	public String getEmail()
	{
		return(email);
	}

	/**
	 * Returns locality name.
	 */

	public String getLocalityName()
	{
		return(localityName);
	}

	/**
	 * Returns organizational unit.
	 */

	public String getOrgUnitName()
	{
		return(orgUnitName);
	}

	/**
	 * Returns company or organization name.
	 */

	public String getOrganizationName()
	{
		return(organizationName);
	}

	/**
	 * Returns state or province.
	 */

	public String getStateName()
	{
		return(stateName);
	}

	/**
	 * Reads the X.500 distinguished name format from a stream.
	 */

	public void input(InputStream s) throws IOException
	{
		// Load the record header

		ASN1Header h = new ASN1Header();
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		h.input(s);
		h.output(out);
		out.write(h.readBody(s));

		// Convert to a byte array and save it

		contents = out.toByteArray();
		ByteArrayInputStream is = new ByteArrayInputStream(contents);

		// Read attributes until the end of the input

		while (is.available() > 0)
		{
			// Read attribute record (ASN.1 seq)

			h.input(is);

			// Read attribute record type (6 = object ID)

			if (h.tag == 6)
			{
				// Read object ID

				int oid[] = ASN1Utils.inputASN1ObjectID(h, is);

				// Must have a string field to continue
				// (19 = printable, 22 = IA5, 20 = teletex)

				h.input(is);
				if (	(h.tag != 19) &&
					(h.tag != 22) &&
					(h.tag != 20)   )
				{
					h.skipBody(is);
					continue;
				}

				// Read string field

				String s2 = ASN1Utils.inputASN1String(h, is);

				// Save field

				parseAttr(oid, s2);
			}
		}
	}

	/**
	 * Returns the length of the stream representation of the record.
	 */

	public int length()
	{
		// Generate contents if necessary

		if (contents == null)
		{
			generateContents();
		}

		// Return length of contents

		return(contents.length);
	}

	/**
	 * Writes the X.500 distinguished name format to a stream.
	 */

	public void output(OutputStream s) throws IOException
	{
		// Generate contents if necessary

		if (contents == null)
		{
			generateContents();
		}

		// Write contents

		s.write(contents);
	}

   /**
    * Scans the attributes of an X.500 distinguished
    * name record and saves known attribute fields.
    */

   protected void parseAttr(int oid[], String s2)
   {
		if (ASN1Utils.isPrefix(ASN1Utils.attrTypeID, oid))
		{
			// View the component following the attribute type prefix
			// as an attribute field identifier

			switch (oid[ASN1Utils.attrTypeID.length])
			{
				case 3:
					name = s2;
					break;

				case 6:
					countryName = s2;
					break;

				case 7:
					localityName = s2;
					break;

				case 8:
					stateName = s2;
					break;

				case 10:
					organizationName = s2;
					break;

				case 11:
					orgUnitName = s2;
					break;
			}
		}
		else if (ASN1Utils.isPrefix(ASN1Utils.pkcsID, oid))
		{
			if (	(oid[ASN1Utils.pkcsID.length] == 9) &&
				(oid[ASN1Utils.pkcsID.length + 1] == 1)	)
			{
				email = s2;
			}
		}
	}

	/**
	 * Stores country name.
	 */

	public void setCountryName(String s)
	{
		this.countryName = s;
		contents = null;
	}

	/**
	 * Stores e-mail address.
	 */

	public void setEmail(String s)
	{
		this.email = s;
		contents = null;
	}

	/**
	 * Stores locality name.
	 */

	public void setLocalityName(String s)
	{
		this.localityName = s;
		contents = null;
	}

	/**
	 * Stores organizational unit.
	 */

	public void setOrgUnitName(String s)
	{
		this.orgUnitName = s;
		contents = null;
	}

	/**
	 * Stores company or organization name.
	 */

	public void setOrganizationName(String s)
	{
		this.organizationName = s;
		contents = null;
	}

	/**
	 * Stores state or province.
	 */

	public void setStateName(String stateName)
	{
		this.stateName = stateName;
		contents = null;
	}

	/**
	 * Returns all the attribute fields in the form of a string.
	 */

	public String toString()
	{
		StringBuffer result = new StringBuffer();

		if (countryName != null)
		{
			result.append("C=" + countryName + " ");
		}
		if (stateName != null)
		{
			result.append("SP=" + stateName + " ");
		}
		if (localityName != null)
		{
			result.append("L=" + localityName + " ");
		}
		if (organizationName != null)
		{
			result.append("O=" + organizationName + " ");
		}
		if (orgUnitName != null)
		{
			result.append("OU=" + orgUnitName + " ");
		}
		if (name != null)
		{
			result.append("CN=" + name + " ");
		}
		if (email != null)
		{
			result.append("Email=" + email + " ");
		}
		return(result.toString());
	}

	/**
	 * Writes an X.500 Distinguished name attribute field to a stream.
	 * The attribute is written as a SET holding a SEQUENCE {object ID
	 * <type>, IA5 string <value>}. Nothing is written if value is null.
	 */

	void writeAttr(String value, int type[], OutputStream s) throws IOException
	{
		if (value == null) return;

		// Get object ID header

		ASN1Header oidHeader = ASN1Utils.objectIDHeader(type);

		// Create header of string attribute

		ASN1Header attrHeader = ASN1Utils.IA5StringHeader(value);

		// Find the length of the attribute and write the enclosing set header

		ASN1Header avaHeader = ASN1Utils.structHeader(
			oidHeader.totalLength() +
			attrHeader.totalLength()	);

		(ASN1Utils.setHeader(avaHeader.totalLength())).output(s);

		// Write SEQUENCE record (tag, length)

		avaHeader.output(s);

		// Write object ID

		oidHeader.output(s);
		ASN1Utils.outputASN1ObjectID(type, s);

		// Write string

		attrHeader.output(s);
		Utils.outputString(value, s);
	}

	/**
	 * Writes an X.500 Distinguished name PKCS9 attribute field to a stream.
	 */

	void writePKCS9Attr(String value, int field, OutputStream s) throws IOException
	{
		if (value != null)
		{
			// Create attribute ID

			int type[] = new int[ASN1Utils.pkcsID.length + 2];
			System.arraycopy(ASN1Utils.pkcsID, 0, type, 0, type.length - 2);
			type[type.length - 2] = 9;
			type[type.length - 1] = field;

			// Write attribute

			writeAttr(value, type, s);
		}
	}

	/**
	 * Writes an X.500 Distinguished name X500 attribute field to a stream.
	 */

	void writeX500Attr(String value, int field, OutputStream s) throws IOException
	{
		if (value != null)
		{
			// Create attribute ID

			int type[] = new int[ASN1Utils.attrTypeID.length + 1];
			System.arraycopy(ASN1Utils.attrTypeID, 0, type, 0, type.length - 1);
			type[type.length - 1] = field;

			// Write attribute

			writeAttr(value, type, s);
		}
	}
}
