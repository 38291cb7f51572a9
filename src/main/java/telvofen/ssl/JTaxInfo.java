package telvofen.ssl;

import java.util.Hashtable;

/**
* The <code>JTaxInfo</code> class is the portion of the Java API that handles
* tax calculating functions.
*/
public class JTaxInfo
{
     protected String state;
     protected int stateMax = 2;
     protected String zip;
     /**
      * Five characters are kept, so "12345-6789" is stored as "12345".
      */
     protected int zipMax = 5;
     protected String merchant;
     protected int merchantMax = 39;
     /**
      * total is sent as a Double, with no sign check.
      */
     protected double total;

     /**
     * Constructs a new <code>JTaxInfo</code> using the following defaults:<p>
     * total = 0.00, <br>
     * state = "", <br>
     * zip = "", <br>
     * merchant = "".
     */
     public JTaxInfo()
     {
          setTotal(0.00);
          setState("");
          setZip("");
          setMerchant("");
     }

     /**
     * Constructs a new <code>JTaxInfo</code> using the given values.
     * @param total1 The charge total.
     * @param state1 The state code.
     * @param zip1 The zip (postal) code.
     */
     public JTaxInfo(double total1, String state1, String zip1)
     {
          setTotal(total1);
          setState(state1);
          setZip(zip1);
          // The three-argument form leaves the merchant empty.
          setMerchant("");
     }

     /**
     * Constructs a new <code>JTaxInfo</code> using the given values.
     * @param total1 The charge total.
     * @param state1 The state code.
     * @param zip1 The zip (postal) code.
     * @param merchant1 The specifier for the merchant to which the charge applies.
     */
     public JTaxInfo(double total1, String state1, String zip1, String merchant1)
     {
          setTotal(total1);
          setState(state1);
          setZip(zip1);
          setMerchant(merchant1);
     }

     /**
     * Calculates sales tax for the order.
     * @param rq The request to be used to calculate tax.
     * @return The sales tax amount, or -1.0 when the gateway gives none.
     * @see JRequest
     */
     public double calculateTax(JRequest rq)
     {
          // Only state, zip and total go with the config file. rq also supplies the host, port and
          // key files for the connection.
          Hashtable ENV = new Hashtable();
          JTransport trans = null;
          Hashtable response = null;

          // set up the hashtable to perform Tax Calculation here
          ENV.put("module","tax");
          ENV.put("CF",rq.getConfigFile());
          ENV.put("state",getState());
          ENV.put("zip",getZip());
          ENV.put("total",new Double(total));

          try
          {
               trans = new JTransport();
               response = trans.SSLsend(ENV,rq);
               // A null reply, a missing TAX key, an error reply or any exception all return -1.0,
               // which no tax amount can be.
               if (response == null) {
                   return(-1.0);
               }
               // The cast throws ClassCastException if TAX is not a Double, and the catch turns
               // that into -1.0.
               Double res = (Double) response.get("TAX");
               if (res != null) return res.doubleValue();
          }

          catch(Exception e)
          {
          }

          return(-1.0);
     }

     /**
     * Retrieves the current merchant value (used in multi-merchant configurations).
     * @return The merchant
     */
     public String getMerchant()
     {
          return merchant;
     }

     /**
     * This method returns the state specified by the order request.
     * @see #setState
     * @return The state.
     */
     public String getState()
     {
          return state;
     }

     /**
     * This method returns the charge amount specified in the order request.
     * @see #setTotal
     * @return The charge total.
     */
     public double getTotal()
     {
          return total;
     }

     /**
     * This method returns the zip code specified by the order request.
     * @see #setZip
     * @return The zip code.
     */
     public String getZip()
     {
          return zip;
     }

     /**
     * Sets the current merchant (for multi-merchant configurations).
     * @param a_mer The merchant.
     */
     public void setMerchant(String a_mer)
     {
          merchant = JUtil.boundString(a_mer, merchantMax);
     }

     /**
     * This method sets the state for this transaction.
     * @see #getState
     * @param a_state The state.
     */
     public void setState(String a_state)
     {
          state = JUtil.boundString(a_state, stateMax);
     }

     /**
     * This method sets the total charge amount for the transaction
     * @see #getTotal
     * @param atotal The charge total.
     */
     public void setTotal(double atotal)
     {
          total = atotal;
     }

     /**
     * This method sets the zip code for this transaction.
     * @see #getZip
     * @param a_zip The zip code.
     */
     public void setZip(String a_zip)
     {
          zip = JUtil.boundString(a_zip, zipMax);
     }
}
