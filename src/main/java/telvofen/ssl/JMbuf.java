/*
 * Growable byte buffer that appends big-endian ints, longs, floats, doubles, octets and
 * length-prefixed strings at eptr and reads them back from rptr. Writes call wsize, which grows
 * buf as needed; reads call rsize, which throws IndexOutOfBoundsException rather than read past
 * eptr, so reads see only bytes that were written or supplied to the constructor.
 */
package telvofen.ssl;

public class JMbuf  {

   protected final int DEFAULT_BUFFER_SIZE = 1024;

   // End PoinTeR, Read PoinTeR
   protected int eptr, rptr;

   protected int size;
   public byte buf[];

   public JMbuf () {
      size = 0;
      eptr = 0;
      rptr = 0;
      buf = null;
   }

   public JMbuf ( int init_size ) {
      eptr = 0;
      rptr = 0;

      size = init_size;
      buf = new byte[size];
   }

   /**
    * Uses the caller's array directly with eptr at its end, so every byte counts as already
    * written and the first write grows into a copy.
    */
   public JMbuf( byte bytes[] ) {
      rptr = 0;
      eptr = bytes.length;
      buf = bytes;
   }

   byte[] getBytes() {
      return buf;
   }

   int getSize() {
      return eptr;
   }

   /**
    * Doubles the capacity, or takes sz when doubling gives less; e.g. length 1024 with sz 3000
    * becomes 3000. A null buffer gets only 1024 bytes, and wsize loops again if that is still too
    * small.
    */
   void grow(int sz) {
      int newsize;

      if (buf == null ) {   /*  Provide default initial buffer size on allocate */
        buf = new byte[DEFAULT_BUFFER_SIZE];
        return;
      }
      
      byte[] tmp = buf;

      newsize = buf.length * 2;
      if (newsize < sz)
        newsize = sz;
        
      buf = new byte[ newsize ];
      System.arraycopy(tmp, 0, buf, 0, tmp.length);
   }

   public double read_double() {
      return Double.longBitsToDouble(read_long());
   }

   public float read_float() {
      return Float.intBitsToFloat(read_int());
   }

   public int read_int() {
      rsize(4);
      // The masks strip the sign extension of negative bytes; e.g. bytes FF 00 00 01 give
      // 0xFF000001.
      return (
          ((buf[rptr++] << 24) & 0xff000000) |
          ((buf[rptr++] << 16) & 0x00ff0000) |
          ((buf[rptr++] << 8)  & 0x0000ff00) |
          ((buf[rptr++])       & 0x000000ff    )
      );
   }

   public long read_long() {
      rsize(8);
      // The left read runs first and supplies the high 32 bits; the low half is masked so its sign
      // cannot fill the top bits.
      return ((long) read_int() << 32) |
             ((long) read_int() & 0xFFFFFFFFL);
   }

   public byte read_octet() {
      rsize(1);
      return buf[rptr++];
   }

   public String read_string() {
      int len = read_int();
      rsize(len);
      if (len == 0)
         return "";
      byte rbuf[] = new byte[len];
      System.arraycopy(buf, rptr, rbuf, 0, len);
      rptr += len;
      // Decodes with the platform default charset, the same default that getBytes uses in
      // write_string.
      return (new String(rbuf));
   }

   void rsize(int req) {
      if ((req < 0) || (rptr + req > eptr))
         throw new IndexOutOfBoundsException();
      return;
   }

   public void write_double(double val) {
      write_long(Double.doubleToLongBits(val));
   }

   public void write_float(float val) {
      write_int(Float.floatToIntBits(val));
   }

   public final void write_int(int val) {
      wsize(4);
      buf[eptr++] = (byte) ((val >>> 24) & 0xFF);
      buf[eptr++] = (byte) ((val >>> 16) & 0xFF);
      buf[eptr++] = (byte) ((val >>> 8) & 0xFF);
      buf[eptr++] = (byte) ((val) & 0xFF);
   }

   public void write_long(long val) {
      wsize(8);
      buf[eptr++] = (byte) ((val >>> 56) & 0xFF);
      buf[eptr++] = (byte) ((val >>> 48) & 0xFF);
      buf[eptr++] = (byte) ((val >>> 40) & 0xFF);
      buf[eptr++] = (byte) ((val >>> 32) & 0xFF);
      buf[eptr++] = (byte) ((val >>> 24) & 0xFF);
      buf[eptr++] = (byte) ((val >>> 16) & 0xFF);
      buf[eptr++] = (byte) ((val >>> 8) & 0xFF);
      buf[eptr++] = (byte) ((val) & 0xFF);
   }

   public void write_octet(byte val) {
      wsize(1);
      buf[eptr++] = val;
   }

   public void write_string(String sval) {
      // null and empty strings both encode as length 0 and read back as an empty string.
      if ((sval == null) || (sval.length() == 0)) {
         write_int(0);
         return;
      }

      // length prefix and buffer room follow the encoded byte count
      byte b[] = sval.getBytes();
      write_int(b.length);
      wsize(b.length);
      System.arraycopy(b, 0, buf, eptr, b.length);
      eptr += b.length;
   }

   void wsize(int req) {
      // The +1 keeps one spare byte past each write.
      while ((buf == null) || (eptr + req + 1 > buf.length)) {
         grow(req);
      }
   }

}
