package talletix;

import talletix.ASN1.ASN1Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.PrivateKey;

import sun.security.provider.DSAPrivateKey;

/**
 * This class contains static methods useful for loading and manipulating
 * binary data.
 *
 * @see ASN1Utils
 */

public class Utils
{
	/**
	 * Takes two bytes and returns a short value made by concatenating
	 * the bytes. The first byte is the high byte, the second is the low
	 * byte.
	 *
	 * @param	a		First byte
	 * @param	b		Second byte
	 * @returns		Short value made by concatenating the bytes.
	 */

	public static short bytesToShort(byte a, byte b)
	{
		return((short) ((b & 0xff) | (a & 0xff) << 8));
	}

	/**
	 * Converts a byte array into a short array.
	 *
	 * @param	inBytes		Array of bytes.
	 * @param	outShorts		Short array to receive output.
	 */

	public static void bytesToShorts(byte inBytes[], short outShorts[])
	{
		int j = 0;

		for (int i = 0; i < outShorts.length; i += 1)
		{
			outShorts[i] = (short) (((inBytes[j++] & 0xff) << 8) | (inBytes[j++] & 0xff));
		}
	}

	/**
	 * Takes four bytes and returns a word made by concatenating
	 * the bytes. The first byte is the most significant byte, the
	 * last is the least significant byte.
	 *
	 * @param	a		First byte
	 * @param	b		Second byte
	 * @param	c		Third byte
	 * @param	d		Fourth byte
	 * @returns		Word made by concatenating the bytes.
	 */

	public static int bytesToWord(byte a, byte b, byte c, byte d)
	{
		return((d & 0xff) | ((c & 0xff) << 8) | ((b & 0xff) << 16) | ((a & 0xff) << 24));
	}

	/**
	 * Converts a byte array into a word array starting at bytes[offset].
	 *
	 * @param	inBytes		Array of bytes.
	 * @param	offset		Position in bytes[] to start.
	 * @param	outWords		Word array to receive output.
	 * @param	start			Offset into word array.
	 * @param	count			Number of words to output.
	 */

	public static void bytesToWords(byte inBytes[], int offset, int outWords[], int start, int count)
	{
		int j = offset;

		for (int i = start; i < start + count; i += 1)
		{
			outWords[i] = ((inBytes[j++] & 0xff) << 24) | ((inBytes[j++] & 0xff) << 16) | ((inBytes[j++] & 0xff) << 8) | (inBytes[j++] & 0xff);
		}
	}

	/**
	 * Converts a byte array into a word array.
	 *
	 * @param	inBytes		Array of bytes.
	 * @param	outWords		Word array to receive output.
	 */

	public static void bytesToWords(byte inBytes[], int outWords[])
	{
		bytesToWords(inBytes, 0, outWords, 0, outWords.length);
	}

	/**
	 * Converts a char array into a byte array.
	 */

	public static void charsToBytes(char inChars[], byte outBytes[])
	{
		int j = 0;

		for (int i = 0; i < inChars.length; i += 1)
		{
			outBytes[j++] = (byte) (inChars[i] >> 8);
			outBytes[j++] = (byte) inChars[i];
		}
	}

	/**
	 * Converts the hexstring hexString into a byte array.
	 *
	 * @param	hexString		String of hex characters to convert.
	 */

	public static byte[] fromHexString(String hexString)
	{
		byte outBytes[] = new byte[hexString.length() / 2];

		for (int i = 0; i < hexString.length() / 2; i++)
		{
			String digits = hexString.substring(2 * i, 2 * i + 2);
			outBytes[i] = (byte) Integer.parseInt(digits, 16);
		}
		return outBytes;
	}

	/**
	 * Reads a twenty-four bit value in big-endian format and returns
	 * it in the low-order 24 bits of an int.
	 */

	public static int input24bit(InputStream s) throws IOException
	{
		byte	bytes[] = new byte[3];

		inputByteArray(bytes, s);
		return(bytesToWord((byte) 0x00, bytes[0], bytes[1], bytes[2]));
	}

	/**
	 * Reads a bigum of byteLength eight-bit bytes from input stream 's'.
	 */

	public static BigInteger inputBignum(int byteLength, InputStream s) throws IOException
	{
		// Read in the bignum

		byte	byteArray[] = new byte[byteLength];

		inputByteArray(byteArray, s);

		// Make sure it isn't negative

		try
		{
			return(new BigInteger(1, byteArray));
		}
		catch (NumberFormatException e)
		{
			// In case of error, report it as an I/O error

			throw new IOException(e.toString());
		}
	}

	/**
	 * Reads an eight-bit byte from input stream 's'.
	 */

	public static byte inputByte(InputStream s) throws IOException
	{
		int n = s.read();

		// Make sure it isn't the end of the input

		if (n == -1)
		{
			throw new IOException("End of input");
		}

		return((byte) n);
	}

	/**
	 * Reads an array of bytes from input stream 's'.
	 */

	public static byte[] inputByteArray(byte a[], InputStream s) throws IOException
	{
		int thisTime, totalBytes;

		totalBytes = 0;
		while (totalBytes < a.length)
		{
			thisTime = s.read(a, totalBytes, a.length - totalBytes);

			// Make sure it isn't the end of the input

			if (thisTime == -1)
			{
				throw new IOException("End of input");
			}
			totalBytes += thisTime;
		}
		return(a);
	}

	/**
	 * Reads a DSA private key from a disk file.
	 */

	public static PrivateKey inputDSAPrivateKey(File f) throws IOException
	{
		return(inputDSAPrivateKey(new FileInputStream(f)));
	}

	/**
	 * Reads a DSA private key from a stream.
	 */

	public static PrivateKey inputDSAPrivateKey(InputStream keyStream) throws IOException
	{
		// Read in the ASN.1 header.

		ASN1Header header = new ASN1Header();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		header.input(keyStream);
		header.output(out);
		out.write(header.readBody(keyStream));

		try
		{
			return(new DSAPrivateKey(out.toByteArray()));
		}
		catch (InvalidKeyException e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Reads a streamable object from a disk file.
	 */

	public static Streamable inputFile(Streamable streamable, File f) throws IOException, FileNotFoundException
	{
		FileInputStream in = new FileInputStream(f);
		try
		{
			streamable.input(in);
		}
		finally
		{
			in.close();
		}
		return(streamable);
	}

	/**
	 * Reads a sixteen-bit value in big-endian format from input stream 's'.
	 */

	public static short inputShort(InputStream s) throws IOException
	{
		byte	bytes[] = new byte[2];

		inputByteArray(bytes, s);
		return(bytesToShort(bytes[0], bytes[1]));
	}

	/**
	 * Reads a 32-bit number in big-endian format from binary file 's'.
	 */

	public static int inputWord(InputStream s) throws IOException
	{
		byte	a[] = new byte[4];

		inputByteArray(a, s);
		return(bytesToWord(a[0], a[1], a[2], a[3]));
	}

	/**
	 * Computes the number of bytes required to hold a bignum.
	 */

	public static int length(BigInteger n)
	{
		int bitLength = n.bitLength();

		if (bitLength == 0) return(1);
		return(((bitLength - 1) / 8) + 1);
	}

	/**
	 * Converts a long value into an array of eight bytes.
	 *
	 * @param	value		Input long value.
	 */

	public static byte[] longToBytes(long value)
	{
		byte	bytes[] = new byte[8];

		bytes[0] = (byte) (value >> 56);
		bytes[1] = (byte) (value >> 48);
		bytes[2] = (byte) (value >> 40);
		bytes[3] = (byte) (value >> 32);
		bytes[4] = (byte) (value >> 24);
		bytes[5] = (byte) (value >> 16);
		bytes[6] = (byte) (value >> 8);
		bytes[7] = (byte) (value);
		return(bytes);
	}

	/**
	 * Converts a long array into a byte array.
	 *
	 * @param	inLongs		Long array.
	 * @param	outBytes		Array of bytes.
	 */

	public static void longsToBytes(long inLongs[], byte outBytes[])
	{
      int	j = 0;

      for (int i = 0; i < inLongs.length; i += 1)
      {
			outBytes[j++] = (byte) (inLongs[i] >> 56);
			outBytes[j++] = (byte) (inLongs[i] >> 48);
			outBytes[j++] = (byte) (inLongs[i] >> 40);
			outBytes[j++] = (byte) (inLongs[i] >> 32);
			outBytes[j++] = (byte) (inLongs[i] >> 24);
			outBytes[j++] = (byte) (inLongs[i] >> 16);
			outBytes[j++] = (byte) (inLongs[i] >> 8);
			outBytes[j++] = (byte) inLongs[i];
		}
	}

	/**
	 * Writes a word in big-endian format to binary output file 'f'.
	 */

	public static void output(int n, OutputStream f) throws IOException
	{
		outputWord(n, f);
	}

	/**
	 * Writes a long integer in big-endian format to binary output file 'f'.
	 */

	public static void output(long n, OutputStream f) throws IOException
	{
		outputLong(n, f);
	}

	/**
	 * Writes a big integer in big-endian format to binary output file 'f'.
	 */

	public static void output(BigInteger n, OutputStream f) throws IOException
	{
		outputBignum(n, f);
	}

	/**
	 * Writes a short in big-endian format to binary output file 'f'.
	 */

	public static void output(short n, OutputStream f) throws IOException
	{
		outputShort(n, f);
	}

	/**
	 * Writes a twenty-four bit value in big-endian format to binary output
	 * file 'f'. Only the low 24 bits of n are used.
	 */

	public static void output24bit(int n, OutputStream f) throws IOException
	{
		f.write((byte) (n >> 16));
		f.write((byte) (n >> 8));
		f.write((byte) (n));
	}

	/**
	 * Writes a big integer in big-endian format to binary output file 'f'.
	 */

	public static void outputBignum(BigInteger n, OutputStream f) throws IOException
	{
		f.write(toByteArray(n));
	}

	/**
	 * Writes a long integer in big-endian format to binary output file 'f'.
	 */

	public static void outputLong(long n, OutputStream f) throws IOException
	{
		f.write((byte) (n >> 56));
		f.write((byte) (n >> 48));
		f.write((byte) (n >> 40));
		f.write((byte) (n >> 32));
		f.write((byte) (n >> 24));
		f.write((byte) (n >> 16));
		f.write((byte) (n >> 8));
		f.write((byte) (n));
	}

	/**
	 * Writes a short in big-endian format to binary output file 'f'.
	 */

	public static void outputShort(short n, OutputStream f) throws IOException
	{
		f.write((byte) (n >> 8));
		f.write((byte) (n));
	}

	/**
	 * Writes the bytes of a string to an output stream.
	 */

	public static void outputString(String s, OutputStream f) throws IOException
	{
		f.write(s.getBytes());
	}

	/**
	 * Writes a word in big-endian format to binary output file 'f'.
	 */

	public static void outputWord(int n, OutputStream f) throws IOException
	{
		f.write((byte) (n >> 24));
		f.write((byte) (n >> 16));
		f.write((byte) (n >> 8));
		f.write((byte) (n));
	}

	/**
	 * Rotates x left n bits.
	 */

	public static int rotl(int x, int n)
	{
		return((x << n) | (x >>> (32 - n)));
	}

	/**
	 * Rotates x right n bits.
	 */

	public static int rotr(int x, int n)
	{
		return((x >>> n) | (x << (32 - n)));
	}

	/**
	 * Sets an array of bytes to a value.
	 */

	public static void setArray(byte a[], byte value)
	{
		if (a == null) return;

		for (int i = 0; i < a.length; i++)
		{
			a[i] = value;
		}
	}

	/**
	 * Sets an array of ints to a value.
	 */

	public static void setArray(int a[], int value)
	{
		for (int i = 0; i < a.length; i++)
		{
			a[i] = value;
		}
	}

	/**
	 * Converts a short value to an array of two bytes.
	 *
	 * @param	value		Input short value.
	 */

	public static byte[] shortToBytes(short value)
	{
		byte	bytes[] = new byte[2];

		bytes[0] = (byte) (value >> 8);
		bytes[1] = (byte) (value);
		return(bytes);
	}

	/**
	 * Converts a short array into a byte array.
	 *
	 * @param	inShorts		Short array.
	 * @param	outBytes		Array of bytes.
	 */

	public static void shortsToBytes(short inShorts[], byte outBytes[])
	{
      int	j = 0;

      for (int i = 0; i < inShorts.length; i += 1)
      {
			outBytes[j++] = (byte) (inShorts[i] >> 8);
			outBytes[j++] = (byte) inShorts[i];
		}
	}

	/**
	 * Returns the big-endian bytes of n. A leading zero sign byte
	 * is trimmed off.
	 *
	 * @param	n		Integer
	 */

	public static byte[] toByteArray(BigInteger n)
	{
		byte bigIntBytes[] = n.toByteArray();
		byte resultBytes[];

		// Remove a leading zero byte

		if (bigIntBytes[0] == 0)
		{
			resultBytes = new byte[bigIntBytes.length - 1];
			System.arraycopy(bigIntBytes, 1, resultBytes, 0, resultBytes.length);
		}
		else
		{
			resultBytes = bigIntBytes;
		}

		return(resultBytes);
	}

	/**
	 * Writes a streamable object to a byte array.
	 */

	public static byte[] toBytes(Streamable streamable)
	{
		ByteArrayOutputStream s = new ByteArrayOutputStream();

		try
		{
			streamable.output(s);
			return(s.toByteArray());
		}
		catch (IOException e)
		{
			// Shouldn't happen

			return(new byte[0]);
		}
	}

	/**
	 * Converts a byte array to a hex string.
	 *
	 * @param	bytes		Bytes to convert, two hex digits each.
	 */

	public static String toHexString(byte bytes[])
	{
		if (bytes == null) return("");
		return(toHexString(bytes, 0, bytes.length));
	}

	/**
	 * Converts a subsequence of a byte array to a hex string.
	 *
	 * @param	bytes		Bytes to convert, two hex digits each.
	 */

	public static String toHexString(byte bytes[], int start, int length)
	{
		String hexDigits = "0123456789abcdef";
		StringBuffer buff = new StringBuffer();

		for (int i = start; i < start + length; i += 1)
		{
			buff.append(hexDigits.charAt((bytes[i] & 0xff) >> 4));
			buff.append(hexDigits.charAt(bytes[i] & 0x0f));
		}

		return(buff.toString());
	}

	/**
	 * Converts a word into a byte array.
	 *
	 * @param	value		Input word value.
	 */

	public static byte[] wordToBytes(int value)
	{
		byte	bytes[] = new byte[4];

		bytes[0] = (byte) (value >> 24);
		bytes[1] = (byte) (value >> 16);
		bytes[2] = (byte) (value >> 8);
		bytes[3] = (byte) (value);
		return(bytes);
	}

	/**
	 * Converts a word array into a byte array.
	 *
	 * @param	inWords		Array of ints.
	 * @param	outBytes		Array of output bytes.
	 */

	public static void wordsToBytes(int inWords[], byte outBytes[])
	{
		wordsToBytes(inWords, 0, outBytes, 0, inWords.length);
	}

	/**
	 * Converts a word array into a byte array starting at inWords[start] and
	 * outBytes[offset].
	 *
	 * @param	inWords		Array of ints.
	 * @param	start			Offset into inWords array.
	 * @param	outBytes		Array of output bytes.
	 * @param	offset		Offset into outBytes array.
	 * @param	count			Number of words to output.
	 */

	public static void wordsToBytes(int inWords[], int start, byte outBytes[], int offset, int count)
	{
      int	j = offset;

      for (int i = start; i < start + count; i += 1)
      {
			outBytes[j++] = (byte) (inWords[i] >> 24);
			outBytes[j++] = (byte) (inWords[i] >> 16);
			outBytes[j++] = (byte) (inWords[i] >> 8);
			outBytes[j++] = (byte) inWords[i];
		}
	}
}
