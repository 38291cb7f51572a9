package telvofen.ssl;

import java.util.Hashtable;

/**
* <code>JShipInfo</code> is used by a client to determine shipping
* before a charge is sent for processing.
*/
public class JShipInfo
{
     protected String country;
     /**
      * Country and state keep two characters, so "USA" becomes "US".
      */
     protected int countryMax = 2;
     protected String state;
     protected int stateMax = 2;
     protected String merchant;
     protected int merchantMax = 39;
     protected double total;
     protected double weight;
     /**
      * items is a plain count sent to the server and is set independently of any JOrder.
      */
     protected int items;
     protected int carrier;

     /**
     * Constructs a new <code>JShipInfo</code> with the following defaults:<p>
     * country = ""(blank),<br>
     * state = ""(blank),<br>
     * merchant = ""(blank),<br>
     * total = 0.00,<br>
     * weight = 0.00,<br>
     * items = 0,<br>
     * carrier = 0.
     */
     public JShipInfo()
     {
          // The defaults go through the setters, so the bounds apply from the start.
          setCountry("");
          setState("");
          setMerchant("");
          setTotal(0.0);
          setWeight(0.0);
          setItems(0);
          setCarrier(0);
     }

     /**
     *
     * Constructs a new <code>JShipInfo</code> using the given values.
     * @param country
     * @param state
     * @param total
     * @param weight
     * @param items
     * @param carrier
     */
     public JShipInfo(String country,
                     String state,
                     double total,
                     double weight,
                     int items,
                     int carrier)
     {
          setCountry(country);
          setState(state);
          // This form leaves the merchant empty.
          setMerchant("");
          setWeight(weight);
          setTotal(total);
          setItems(items);
          setCarrier(carrier);
     }

     /**
     * Constructs a new <code>JShipInfo</code> using the given values.
     * @param country
     * @param state
     * @param merchant
     * @param total
     * @param weight
     * @param items
     * @param carrier
     */
     public JShipInfo(String country,
                     String state,
                     String merchant,
                     double total,
                     double weight,
                     int items,
                     int carrier)
     {
          setCountry(country);
          setState(state);
          setMerchant(merchant);
          setWeight(weight);
          setTotal(total);
          setItems(items);
          setCarrier(carrier);
     }

     /**
     * This method calculates the shipping for the order.
     * @param rq The <code>JRequest</code> object to be used to calculate the shipping.
     * @see JRequest
     * @return Returns the shipping total, or -1.0 when the gateway gives none.
     */
     public double calculateShipping(JRequest rq)
     {
          // From rq only the config file and the connection settings (host, port, key and
          // certificate files) are used; its other fields are not sent.
          Hashtable ENV = new Hashtable();
          JTransport trans = null;
          Hashtable response = null;
          // set the values
          ENV.put("module","shipping");
          ENV.put("CF",rq.getConfigFile());
          ENV.put("country",country);
          ENV.put("state",state);
          ENV.put("total",new Double(total));
          ENV.put("items",new Integer(items));
          ENV.put("weight",new Double(weight));
          ENV.put("carrier",new Integer(carrier));

          try
          {
               trans = new JTransport();
               response = trans.SSLsend(ENV,rq);
               // A null reply returns -1.0.
               if (response == null) {
                   return(-1.0);
               }
               // The cast throws ClassCastException if SHIPPING holds something other than a
               // Double, and the catch below turns that into -1.0.
               Double res = (Double) response.get("SHIPPING");
               if (res != null) return res.doubleValue();
          }

          catch(Exception e)
          {

          }
          // Reached when the reply has no SHIPPING key, for example a transport error that carries
          // only ENUM, or after any exception. -1.0 sets these cases apart from a shipping
          // charge of zero.
          return(-1.0);
     }

     /**
     * Returns the carrier specified in the order.
     * @return The carrier type specified in the order.
     */
     public int getCarrier()
     {
          return carrier;
     }

     /**
     * @return The country code specified for this order.
     */
     public String getCountry()
     {
          return country;
     }

     /**
     * @return The number of items included in this order.
     */
     public int getItems()
     {
          return items;
     }

     /**
     * This method returns the merchant specified by the order request.
     * @see #setMerchant
     * @return The merchant.
     */
     public String getMerchant()
     {
          return merchant;
     }

     /**
     * @return The state code specified for this order.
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
     * @return The weight specified in the order.
     */
     public double getWeight()
     {
          return weight;
     }

     /**
     * Sets the carrier for an order (for shipping calculation).
     * @see #getCarrier
     * @param c The carrier type.
     */
     public void setCarrier(int c)
     {
          carrier = c;
     }

     /**
     * @param country1 Specifies the two-character country code for this order.
     */
     public void setCountry(String country1)
     {
          country = JUtil.boundString(country1, countryMax);
     }

     /**
     * @param items1 Specifies the number of items included in this order.
     */
     public void setItems(int items1)
     {
          // No check is made, so negative counts are stored as given.
          items = items1;
     }

     /**
     * This method sets the merchant for this transaction.
     * @see #getMerchant
     * @param a_mer The merchant.
     */
     public void setMerchant(String a_mer)
     {
          merchant = JUtil.boundString(a_mer, merchantMax);
     }

     /**
     * @param state1 The two-character state code for the order.
     */
     public void setState(String state1)
     {
          state = JUtil.boundString(state1, stateMax);
     }

     /**
     * This method sets the total charge amount for the transaction
     * @param atotal The total charge amount.
     * @see #getTotal
     */
     public void setTotal(double atotal)
     {
          total = atotal;
     }

     /**
     * @param weight1 The weight of the order.
     */
     public void setWeight(double weight1)
     {
          weight = weight1;
     }
}
