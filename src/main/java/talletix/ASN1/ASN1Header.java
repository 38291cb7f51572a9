/*
 * Reads and writes the identifier and length octets that come before a DER value, and works out
 * the size of the whole encoding. input decodes the class, the constructed bit and the tag number,
 * including multi-byte tags, and then a short-form or long-form length. output writes the reverse
 * using the fewest bytes, and totalLength adds the header size to the body length so callers can
 * size nested values. readBody and skipBody consume exactly length bytes, so input must run first
 * on the same stream.
 */
package talletix.ASN1;

import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * DER tag-and-length header of an ASN.1 value.
 */
public class ASN1Header {
    public int tag;
    public int tagClass;
    public int constructed;
    public int length;

    public ASN1Header() {
       super();
    }

    public ASN1Header(int tag, int tagClass, int constructed, int length) {
       this.tag = tag;
       this.tagClass = tagClass;
       this.constructed = constructed;
       this.length = length;
    }

    /**
     * The top two bits give the class, bit 5 the constructed flag and the low five bits the tag.
     * For example 0x30 0x82 0x01 0x0A gives class 0, constructed 1, tag 16, a two-byte length, and
     * length 266.
     */
    public void input(InputStream s) throws IOException {
       int b = Utils.inputByte(s) & 0xFF;
       tagClass = b >> 6;
       constructed = (b >> 5) & 1;
       tag = b & 0x1F;
       // A tag value of 0x1F means the tag continues in base-128 bytes, each with its high bit set
       // except the last.
       if (tag == 0x1F) {
          tag = 0;
          do {
             b = Utils.inputByte(s) & 0xFF;
             tag = (tag << 7) | (b & 0x7F);
          } while ((b & 0x80) != 0);
       }
       b = Utils.inputByte(s) & 0xFF;
       if (b < 0x80) {
          length = b;
       } else {
          // A count of 0 is the indefinite form and is rejected. More than 4 bytes cannot fit in
          // an int.
          int n = b & 0x7F;
          if (n == 0 || n > 4)
             throw new IOException("Unsupported ASN.1 length");
          length = 0;
          for (int i = 0; i < n; i++)
             length = (length << 8) | (Utils.inputByte(s) & 0xFF);
          // A four-byte length with its top bit set comes out negative here, so it is rejected.
          if (length < 0)
             throw new IOException("Unsupported ASN.1 length");
       }
    }

    public void output(OutputStream s) throws IOException {
       int id = (tagClass << 6) | (constructed << 5);
       if (tag < 0x1F) {
          s.write(id | tag);
       } else {
          s.write(id | 0x1F);
          // Writes the higher 7-bit groups with the continuation bit set. For example tag 200
          // gives 0x9F, then 0x81, then 0x48.
          for (int shift = (tagBytes() - 1) * 7; shift > 0; shift -= 7)
             s.write(0x80 | ((tag >> shift) & 0x7F));
          s.write(tag & 0x7F);
       }
       if (length < 0x80) {
          s.write(length);
       } else {
          // Long form writes 0x80 plus the byte count, then the length big-endian. write keeps
          // only the low 8 bits, so shifting is enough. For example 300 gives 0x82 0x01 0x2C.
          int n = lengthBytes();
          s.write(0x80 | n);
          for (int i = n - 1; i >= 0; i--)
             s.write(length >> (8 * i));
       }
    }

    public int totalLength() {
       // One identifier byte, plus the extra tag bytes for high tags, plus one length byte. For
       // example tag 16 with length 300 gives 1+0+1+2+300 = 304.
       int l = 1 + (tag < 0x1F ? 0 : tagBytes()) + 1;
       if (length >= 0x80)
          l += lengthBytes();
       return l + length;
    }

    public byte[] readBody(InputStream s) throws IOException {
       return Utils.inputByteArray(new byte[length], s);
    }

    public void skipBody(InputStream s) throws IOException {
       readBody(s);
    }

    /**
     * Counts the 7-bit groups in the tag, with a minimum of 1.
     */
    private int tagBytes() {
       int n = 1;
       for (int t = tag >> 7; t != 0; t >>= 7) n++;
       return n;
    }

    /**
     * Counts the bytes needed for the length. The unsigned shift keeps the loop finite.
     */
    private int lengthBytes() {
       int n = 1;
       for (int l = length >>> 8; l != 0; l >>>= 8) n++;
       return n;
    }
}
