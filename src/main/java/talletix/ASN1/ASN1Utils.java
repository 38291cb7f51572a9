/*
 * Builds DER headers for several universal types (SEQUENCE 16, SET 17, INTEGER 2, OBJECT
 * IDENTIFIER 6, NULL 5, OCTET STRING 4, IA5String 22), writes value bodies, and decodes bodies
 * after the caller has read a header with ASN1Header.input. Writing goes in pairs: a header method
 * sizes the body, often by encoding it, and the matching output method writes that same body after
 * the caller has written the header. Each reader takes the header already read and consumes
 * exactly its length from the stream. The int arrays are OID prefixes for isPrefix to match
 * against decoded identifiers.
 */
package talletix.ASN1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers that build, write and read DER values.
 */
public class ASN1Utils {
    /**
     * Arc prefixes meant for isPrefix against arrays returned by inputASN1ObjectID.
     */
    public static final int rsaID[] = { 1, 2, 840, 113549 };
    public static final int pkcsID[] = { 1, 2, 840, 113549, 1 };
    public static final int attrTypeID[] = { 2, 5, 4 };
    public static final int oiwAlgID[] = { 1, 3, 14, 3, 2 };

    public static ASN1Header structHeader(int length) {
       return new ASN1Header(16, 0, 1, length);
    }

    public static ASN1Header setHeader(int length) {
       return new ASN1Header(17, 0, 1, length);
    }

    /**
     * The length comes from the minimal two's-complement form that outputASN1Integer writes. For
     * example 128 takes two bytes, 0x00 0x80, so that it stays positive.
     */
    public static ASN1Header integerHeader(BigInteger n) {
       return new ASN1Header(2, 0, 0, n.toByteArray().length);
    }

    public static ASN1Header integerHeader(int n) {
       return integerHeader(BigInteger.valueOf(n));
    }

    public static ASN1Header objectIDHeader(int oid[]) {
       return new ASN1Header(6, 0, 0, encodeObjectID(oid).length);
    }

    public static ASN1Header nullHeader() {
       return new ASN1Header(5, 0, 0, 0);
    }

    public static ASN1Header octetStringHeader(byte data[]) {
       return new ASN1Header(4, 0, 0, data.length);
    }

    /**
     * The length counts the bytes of the platform default encoding, not the characters.
     */
    public static ASN1Header IA5StringHeader(String s) {
       return new ASN1Header(22, 0, 0, s.getBytes().length);
    }

    /**
     * Writes only the body; the caller must have written integerHeader first.
     */
    public static void outputASN1Integer(BigInteger n, OutputStream s)
       throws IOException {
       s.write(n.toByteArray());
    }

    public static void outputASN1Integer(int n, OutputStream s)
       throws IOException {
       outputASN1Integer(BigInteger.valueOf(n), s);
    }

    public static void outputASN1ObjectID(int oid[], OutputStream s)
       throws IOException {
       s.write(encodeObjectID(oid));
    }

    public static BigInteger inputASN1Integer(ASN1Header h, InputStream s)
       throws IOException {
       byte body[] = h.readBody(s);
       // BigInteger throws NumberFormatException for a zero-length array, so the empty case is
       // turned into an IOException here.
       if (body.length == 0)
          throw new IOException("Empty ASN.1 integer");
       return new BigInteger(body);
    }

    public static int[] inputASN1ObjectID(ASN1Header h, InputStream s)
       throws IOException {
       byte body[] = h.readBody(s);
       // Each byte with its high bit clear ends one encoded value. The first value holds two arcs,
       // hence the extra one. For example 0x55 0x04 0x03 gives count 4.
       int count = 1;
       for (int i = 0; i < body.length; i++)
          if ((body[i] & 0x80) == 0) count++;
       int oid[] = new int[count];
       int n = 1;
       int value = 0;
       for (int i = 0; i < body.length; i++) {
          value = (value << 7) | (body[i] & 0x7F);
          if ((body[i] & 0x80) == 0) {
             if (n == 1) {
                // A first value below 80 is split by 40. Otherwise the first arc is 2 and the rest
                // belong to the second arc, so 85 gives {2, 5}. An empty body returns {0}.
                oid[0] = value < 80 ? value / 40 : 2;
                oid[1] = value - 40 * oid[0];
                n = 2;
             } else {
                oid[n++] = value;
             }
             value = 0;
          }
       }
       return oid;
    }

    public static byte[] inputASN1OctetString(ASN1Header h, InputStream s)
       throws IOException {
       return h.readBody(s);
    }

    public static byte[] inputASN1BitString(ASN1Header h, InputStream s)
       throws IOException {
       byte body[] = h.readBody(s);
       if (body.length == 0)
          throw new IOException("Empty ASN.1 bit string");
       // The first body byte, the count of unused bits, is dropped. The remaining bytes are
       // returned unchanged.
       byte bits[] = new byte[body.length - 1];
       System.arraycopy(body, 1, bits, 0, bits.length);
       return bits;
    }

    public static String inputASN1String(ASN1Header h, InputStream s)
       throws IOException {
       // Decodes with the platform default charset.
       return new String(h.readBody(s));
    }

    public static Date inputASN1Date(ASN1Header h, InputStream s)
       throws IOException {
       String t = inputASN1String(h, s);
       SimpleDateFormat f;
       // Tag 23 uses a two-digit year and tag 24 a four-digit year. Both are parsed in GMT and
       // need seconds. parse ignores text after the match, such as a trailing Z.
       if (h.tag == 23) {
          f = new SimpleDateFormat("yyMMddHHmmss");
          f.set2DigitYearStart(new Date(-631152000000L));
       } else if (h.tag == 24) {
          f = new SimpleDateFormat("yyyyMMddHHmmss");
       } else {
          throw new IOException("Not an ASN.1 time");
       }
       f.setTimeZone(TimeZone.getTimeZone("GMT"));
       try {
          return f.parse(t);
       } catch (ParseException ex) {
          throw new IOException("Bad ASN.1 time " + t);
       }
    }

    /**
     * True when oid begins with every arc of prefix. Equal arrays match, and an empty prefix
     * matches anything.
     */
    public static boolean isPrefix(int prefix[], int oid[]) {
       if (oid.length < prefix.length)
          return false;
       for (int i = 0; i < prefix.length; i++)
          if (prefix[i] != oid[i])
             return false;
       return true;
    }

    private static byte[] encodeObjectID(int oid[]) {
       ByteArrayOutputStream o = new ByteArrayOutputStream();
       for (int i = 1; i < oid.length; i++) {
          // The first two arcs are packed as 40 × first + second, so {2, 5, …} starts with 85.
          int value = i == 1 ? oid[0] * 40 + oid[1] : oid[i];
          int n = 0;
          // n is the number of extra 7-bit groups. For example 840 gives n = 1 and the bytes 0x86
          // 0x48, with the high bit set on all but the last byte.
          for (int v = value >>> 7; v != 0; v >>>= 7) n++;
          for (int j = n; j > 0; j--)
             o.write(0x80 | ((value >>> (7 * j)) & 0x7F));
          o.write(value & 0x7F);
       }
       return o.toByteArray();
    }
}
