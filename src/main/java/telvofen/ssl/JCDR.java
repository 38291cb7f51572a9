/*
 * Encodes a Hashtable of String keys mapped to Integer, Float, Double or String values into
 * JMbuf's byte stream, and decodes such a stream into a new Hashtable. Each entry is a key tag
 * octet, the length-prefixed key, then a value tag octet whose low bits pick the type, then the
 * value in big-endian form.
 */
package telvofen.ssl;

import java.util.Enumeration;
import java.util.Hashtable;

public class JCDR extends JMbuf {

   /**
    * A tag ORs one role bit with one type bit, e.g. CDR_VAL | CDR_INT is 0x41 and CDR_KEY |
    * CDR_STRING is 0x84.
    */
   public static final byte CDR_INT = 0x01;
   public static final byte CDR_FLOAT = 0x02;
   public static final byte CDR_DOUBLE = 0x08;
   public static final byte CDR_STRING = 0x04;
   public static final byte CDR_KEY = (byte)0x80;
   public static final byte CDR_VAL = (byte)0x40;

   JCDR () {
      super();
   }

   JCDR ( byte buf[] ) {
      super( buf );
   }

   public Hashtable read_hashtable () {

      String key;
      Object value;
      Hashtable h = new Hashtable();
      byte fields;

      // Ends only when the read pointer reaches the end exactly; a cut-off entry throws
      // IndexOutOfBoundsException from the JMbuf read instead.
      while ( rptr != eptr ) {
         read_octet();

         key = read_string(); 

         fields = read_octet();

         value = null;

         // Each type bit is tested on its own, so a tag with several set reads several payloads
         // and keeps the last; with none set, value stays null, which Hashtable.put rejects with
         // NullPointerException.
         if ( (fields & CDR_INT) > 0 ) {
            value = new Integer( read_int() );
         }

         if ( (fields & CDR_FLOAT) > 0 ) {
           value = new Float( read_float() );
         }

         if ( (fields & CDR_DOUBLE) > 0 ) {
           value = new Double( read_double() );
         }

         if ( (fields & CDR_STRING) > 0 ) {
           value = read_string();
         }

         h.put( key, value );
      }

      return h;
   }

   public void write_hashtable ( Hashtable h ) {

      Float f;
      Double d;
      String key;
      Object obj;
      Integer num;
      Enumeration keys;


      keys = h.keys();
      while ( keys.hasMoreElements() ) {
         key = (String)keys.nextElement();
         write_octet( (byte)(CDR_KEY | CDR_STRING) );
         write_string( key );
         obj = h.get( key );
         if ( obj instanceof Float ) {
            write_octet( (byte)(CDR_VAL | CDR_FLOAT) );
            f = (Float)obj;
            write_float( f.floatValue() );
         } else if ( obj instanceof Double ) {
            write_octet( (byte)(CDR_VAL | CDR_DOUBLE) );
            d = (Double)obj;
            write_double( d.doubleValue() );
         } else if ( obj instanceof Integer ) {
            write_octet( (byte)(CDR_VAL | CDR_INT) );
            num = (Integer)obj;
            write_int( num.intValue() );
         } else if ( obj instanceof String ) {
            write_octet( (byte)(CDR_VAL | CDR_STRING) );
            write_string( (String)obj );
         }
      }
   }

}
