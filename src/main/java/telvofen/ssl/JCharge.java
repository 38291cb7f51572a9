/*
 * Holds the result of a charge as string fields, an integer date and an ordered list of names that
 * addESDName appends and getESDNames walks. The constructor sets every string it initialises to an
 * empty string and the date to 0, so the getters return those until a setter replaces them.
 */
package telvofen.ssl;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class JCharge {

   protected String time;
   protected String ref;
   protected String approved;
   protected String code;
   protected String error;
   protected String ordernum;
   protected String payservcode;
   protected String avscode;
   protected int tdate;
   protected int esdcount;
   protected String strcode;
   protected Vector esdfiles;

   public JCharge () {
      setTime("");
      setRef("");
      setApproved("");
      setAVSCode("");
      setCode("");
      setError("");
      setOrdernum("");
      setPayServ("");
      setTDate(0);
      esdcount = 0;
      esdfiles = new Vector();
   }

   /**
    * Always returns true; null and repeated names are appended as given and each is counted in
    * esdcount.
    */
   public boolean addESDName ( String esdname ) {
      esdfiles.addElement( esdname );
      esdcount++;
      return true;
   }

   public String getAVSCode () { return avscode; }
   public String getApproved () { return approved; }
   /**
    * Returns strcode, the field setCode writes.
    */
   public String getCode () { return strcode; }

   /**
    * Checks esdfiles by index on every call, so names added during a walk are still returned; past
    * the end nextElement throws NoSuchElementException.
    */
   public Enumeration getESDNames () {
      return new Enumeration () {
         int count = 0;
         public boolean hasMoreElements () {
            return count < esdfiles.size();
         }
         public Object nextElement () {
            if (count < esdfiles.size()) {
               return esdfiles.elementAt(count++);
            }
            throw new NoSuchElementException("ESD Enumeration");
         }
      };
   }

   public String getError () { return error; }
   public String getOrdernum () { return ordernum; }
   public String getPayServ () { return payservcode; }
   public String getRef () { return ref; }
   public int getTDate () { return tdate; }
   public String getTime () { return time; }

   public void setAVSCode ( String input ) { avscode = input; }
   public void setApproved ( String input ) { approved = input; }
   public void setCode ( String input ) { strcode = input; }
   public void setError ( String input ) { error = input; }
   public void setOrdernum ( String input ) { ordernum = input; }
   public void setPayServ ( String input ) { payservcode = input; }
   public void setRef ( String input ) { ref = input; }
   public void setTDate ( int input ) { tdate = input; }
   public void setTime ( String input ) { time = input; }

}
