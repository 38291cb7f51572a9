package telvofen.ssl;

/**
* The <code>JRequest</code> class is the object in the Java API that contains
* order authorization data and information about the server.
*/
public class JRequest
{

     // ChargeType Values
     public static final int AUTH = 0, SALE=0;
     /**
      * Only 0 to 3 and VOIDSALE pass the type check in JPayment.processTransaction, although
      * setChargeType stores any int.
      */
     public static final int PREAUTH = 1;
     public static final int POSTAUTH = 2;
     public static final int CREDIT = 3;
     /**
      * AUTH and SALE share 0, and VOIDSALE and VOID share 9, so the code that receives the type
      * cannot tell the names in each pair apart.
      */
     public static final int VOIDSALE=9, VOID = 9;

     /**
     * Result equals <code>GOOD</code> when it is passed to the clearing house.
     */
     public static final int GOOD = 1;
     /**
     * Result equals <code>DUPLICATE</code> when it is passed to the clearing house.
     */
     public static final int DUPLICATE = 2;
     /**
     * Result equals <code>DECLINE</code> when it is passed to the clearing house.
     */
     public static final int DECLINE = 3;

     /**
      * Each ...Max field is the length a setter keeps after JUtil.boundString has trimmed the
      * value; longer input is cut, never rejected. Field initializers run before the constructor
      * body, so these limits are already set when the constructors call the setters.
      */
     protected String PONumber;
     protected int PONumberMax = 48;
     /**
      * TaxExmpt is sent as an Integer under the key taxExmpt, and no range is enforced.
      */
     protected int TaxExmpt;

     protected String SwitchStartDate;
     /**
      * The Switch start date keeps four characters and the issue number two. Both are sent only
      * with type 0 and type 1 charges.
      */
     protected int SwitchStartDateMax = 4;
     protected String SwitchIssueNumber;
     protected int SwitchIssueNumberMax = 2;

     // these vars are needed for charges
     protected String CardNumber;
     /**
      * 23 is above the 19-character ceiling checked in JPayment. A 21-digit number is therefore
      * kept whole and rejected with 4017 instead of being cut to a length that would pass, and a
      * 30-character input is cut to 23 and still rejected.
      */
     protected int CardNumberMax = 23;
     protected String ExpMonth;
     /**
      * Two characters are kept, so "123" is stored as "12".
      */
     protected int ExpMonthMax = 2;
     protected String ExpYear;
     protected int ExpYearMax = 2;
     protected String email;
     protected int emailMax = 79;
     protected String ConfigFile;
     protected int ConfigFileMax = 39;
     // Optional Reference Number (for maintaining unique identifiers per transaction).
     protected String ReferenceNumber;
     protected int ReferenceNumberMax = 11;
     /**
      * Sent as a Double under TOTAL. It is stored as given, with no rounding or sign check.
      */
     protected double ChargeTotal;
     protected int ChargeType;
     /**
      * 0 is the default and GOOD, DUPLICATE and DECLINE are 1 to 3. Any value outside 0 to 3 makes
      * processTransaction return 4012.
      */
     protected int result;
     protected String zip;
     protected int zipMax = 19;
     protected String addr;
     /**
      * Only the first nine characters of the street address are kept.
      */
     protected int addrMax = 9;
     // these vars are needed for the keys
     protected String keyfile;
     /**
      * The key and certificate paths are opened as files by JTransport on every send.
      */
     protected int keyfileMax = 1023;
     protected String certfile;
     protected int certfileMax = 1023;
     // needed for comms
     protected String ip;
     protected int ipMax = 19;
     protected String host;
     protected int hostMax = 39;
     /**
      * A short holds at most 32767, so higher port numbers cannot be set.
      */
     protected short port;
     /**
     * Constructs a new <code>JRequest</code> with the following defaults:<p>
     * CardNumber = "" (blank), <br>
     * ExpMonth = ""(blank),<br>
     * ExpYear = ""(blank),<br>
     * email = ""(blank),<br>
     * ConfigFile = ""(blank),<br>
     * ChargeType = 0,<br>
     * ChargeTotal = 0.00,<br>
     * ReferenceNumber = ""(blank),<br>
     * result = 0,<br>
     * zip = ""(blank),<br>
     * addr = ""(blank),<br>
     * keyfile = ""(blank),<br>
     * certfile = ""(blank),<br>
     * ip = ""(blank),<br>
     * host = ""(blank),<br>
     * port = 1139,<br>
     * SwitchIssueNumber = ""(blank),<br>
     * SwitchStartDate = ""(blank),<br>
     * PONumber = ""(blank),<br>
     * TaxExmpt = 0.  <p>
     * Additionally, the string values are truncated to their maximum length.
     * For string values, apostrophes and percent signs are replaced
     * with spaces.
     */
     public JRequest()
     {
          // The defaults go through the setters, so the same trimming and bounds apply. With
          // CardNumber empty, a type 0 or type 1 charge fails with 4004 until a number is set.
          setCardNumber("");
          setExpMonth("");
          setExpYear("");
          setEmail("");
          setConfigFile("");
          setChargeType(0);
          setChargeTotal(0.00);
          setReferenceNumber("");
          setResult(0);
          setZip("");
          setAddr("");
          setKeyfile("");
          setCertfile("");
          setIp("");
          setHost("");
          setPort((short)1139);
          setSwitchIssueNumber("");
          setSwitchStartDate("");
          setPONumber("");
          setTaxExmpt(0);
     }

     /**
     * Constructs a new <code>JRequest</code> using the given values.
     * @param CCNumber The credit card number.
     * @param ExpMonth The two-digit expiration month.
     * @param ExpYear The two-digit expiration year.
     * @param email The e-mail address.
     * @param ConfigFile The configuration file specifier.
     * @param ChargeType The charge type.
     * @param ChargeTotal The transaction total.
     * @param RefNum The reference number (maintains unique identifiers per
     * transaction).
     * @param result The test result.
     * @param zip The zip (postal) code.
     * @param addr The street address.
     * @param keyfile The key file name (with full path).
     * @param certfile The certificate file name (with full path).
     * @param ip The IP address of the terminal from which the charge
     * originated.
     * @param host The node (IP address or host name) to which the client
     * connects.
     * @param port The port number on which the node is listening.
     */
     public JRequest(String CCNumber,
                   String ExpMonth,
                   String ExpYear,
                   String email,
                   String ConfigFile,
                   int ChargeType,
                   double ChargeTotal,
                   String RefNum,
                   int result,
                   String zip,
                   String addr,
                   String keyfile,
                   String certfile,
                   String ip,
                   String host,
                   short port)
     {
          // boundString stores null arguments as empty strings. The Switch fields, the PO number
          // and TaxExmpt are not parameters here and get the same defaults as in the no-argument
          // constructor.
          setCardNumber(CCNumber);
          setExpMonth(ExpMonth);
          setExpYear(ExpYear);
          setEmail(email);
          setConfigFile(ConfigFile);
          setChargeType(ChargeType);
          setChargeTotal(ChargeTotal);
          setReferenceNumber(RefNum);
          setResult(result);
          setZip(zip);
          setAddr(addr);
          setKeyfile(keyfile);
          setCertfile(certfile);
          setIp(ip);
          setHost(host);
          setPort(port);
          setSwitchIssueNumber("");
          setSwitchStartDate("");
          setPONumber("");
          setTaxExmpt(0);
     }

     /**
     * This method returns the street address specified by the original request.
     * @see #setAddr
     * @return The address passed in.
     */
     public String getAddr()
     {
          return addr;
     }
     /**
     * This method returns the credit card number specified in the original
     * request.
     * @see #setCardNumber
     * @return The card number.
     */
     public String getCardNumber()
     {
          return CardNumber;
     }
     /**
     * This method returns the name of the security certificate file specified in
     * the original request.
     * @see #setCertfile
     * @return The certificate file name.
     */
     public String getCertfile()
     {
          return certfile;
     }
     /**
     * This method returns the total charge amount specified in the original
     * request.
     * @see #setChargeTotal
     * @return The total charge amount.
     */
     public double getChargeTotal()
     {
          return ChargeTotal;
     }
     /**
     * This method returns the charge type specified in the original request.
     * @see #setChargeType
     * @return The charge type.
     */
     public int getChargeType()
     {
          return ChargeType;
     }
     /**
     * This method returns the client configuration file name.
     * @see #setConfigFile
     * @return The configuration file name.
     */
     public String getConfigFile()
     {
          return ConfigFile;
     }

     /**
     * This method returns the email address specified by the original request.
     * @see #setEmail
     * @return The email address.
     */
     public String getEmail()
     {
          return email;
     }
     /**
     * This method returns the two-digit month specified in the original request.
     *
     * @see #setExpMonth
     * @return The two-digit month.
     */
     public String getExpMonth()
     {
          return ExpMonth;
     }
     /**
     * This method returns the two-digit year specified in the original request.
     *
     * @see #setExpYear
     * @return The two-digit year.
     */
     public String getExpYear()
     {
          return ExpYear;
     }
     /**
     * This method returns the address of the server to which the client
     * connects.
     *
     * @see #setHost
     * @return The node.
     */
     public String getHost()
     {
          return host;
     }
     /**
     * This method returns the IP address of the terminal from which the
     * charge originated.
     *
     * @see #setIp
     * @return The IP address.
     */
     public String getIp()
     {
          return ip;
     }
     /**
     * This method returns the name of the security key file specified in
     * the original request.
     * @see #setKeyfile
     * @return The key file name.
     */
     public String getKeyfile()
     {
          return keyfile;
     }

     /**
     * This method returns the purchase order (PO) number specified
     * in the original order request, or an empty string if none is
     * specified.
     * @see #setPONumber
     * @return The PO number.
     */
     public String getPONumber()
     {
          return PONumber;
     }
     /**
     * This method returns the port number of the server to which the client
     * connects.
     *
     * @see #setPort
     * @return The port number.
     */
     public short getPort()
     {
          return port;
     }
     /**
     * This method returns the reference number specified in the original request.
     * @see #setReferenceNumber
     * @return The reference number.
     */
     public String getReferenceNumber()
     {
          return ReferenceNumber;
     }
     /**
     * This method returns the desired test result specified in the original
     * request.
     * @see #setResult
     * @return The desired test result.
     */
     public int getResult()
     {
          return result;
     }
     /**
     * This method returns the issue number for a Switch credit card.
     * @see #setSwitchIssueNumber
     * @return The issue number.
     */
     public String getSwitchIssueNumber()
     {
          return SwitchIssueNumber;
     }
     /**
     * This method returns the start date for a Switch credit card.
     *
     * @see #setSwitchStartDate
     * @return The start date.
     */
     public String getSwitchStartDate()
     {
          return SwitchStartDate;
     }
     /**
     * This method returns the tax exemption.
     * @see #setTaxExmpt
     * @return The tax exemption.
     */
     public int getTaxExmpt()
     {
          return TaxExmpt;
     }
     /**
     * This method returns the zip code specified by the original request.
     * @see #setZip
     * @return The zip code.
     */
     public String getZip()
     {
          return zip;
     }

     /**
     * This method sets the customer's street address.
     * @see #getAddr
     * @param addr1 The customer's address.
     */
     public void setAddr(String addr1)
     {
          addr = JUtil.boundString(addr1, addrMax);
     }
     /**
     * This method sets the card number.
     * @see #getCardNumber
     * @param cardnumber The card number.
     */
     public void setCardNumber(String cardnumber)
     {
          // Leading and trailing spaces are removed before the length bound, so they never count
          // toward the 13 to 19 limit in processTransaction.
          CardNumber = JUtil.boundString(cardnumber, CardNumberMax);
     }
     /**
     * This method sets the security certificate file name (including the full
     * path).
     * @see #getCertfile
     * @param a_certfile The certificate file name.
     */
     public void setCertfile(String a_certfile)
     {
          certfile = JUtil.boundString(a_certfile, certfileMax);
     }
     /**
     * This method sets the total charge amount.
     * @see #getChargeTotal
     * @param charge The total charge.
     */
     public void setChargeTotal(double charge)
     {
          ChargeTotal = charge;
     }
     /**
     * This method sets the charge type.
     * @see #getChargeType
     * @param charg The charge type.
     * @see JRequest#AUTH
     * @see JRequest#PREAUTH
     * @see JRequest#POSTAUTH
     * @see JRequest#CREDIT
     * @see JRequest#VOIDSALE
     */
     public void setChargeType(int charg)
     {
          // Not validated here; processTransaction returns 4011 for values other than 0 to 3 and
          // 9.
          ChargeType = charg;
     }
     /**
     * This method sets the client configuration file name.
     * @see #getConfigFile
     * @param confile The configuration file name.
     */
     public void setConfigFile(String confile)
     {
          // An empty name makes processTransaction return 3001.
          ConfigFile = JUtil.boundString(confile, ConfigFileMax);
     }
     /**
     * This method sets the email address of the customer. If email for the
     * current request will not be needed, do not provide an email address.
     * @see #getEmail
     * @param email1 The customer's email address.
     */
     public void setEmail(String email1)
     {
          email = JUtil.boundString(email1, emailMax);
     }
     /**
     * This method sets the two-digit month for the credit card.
     * @see #getExpMonth
     * @param month The two-digit month.
     */
     public void setExpMonth(String month)
     {
          ExpMonth = JUtil.boundString(month, ExpMonthMax);
     }
     /**
     * This method sets the two-digit year for the credit card.
     * @see #getExpYear
     * @param year The two-digit year.
     */
     public void setExpYear(String year)
     {
          ExpYear = JUtil.boundString(year, ExpYearMax);
     }
     /**
     * This method sets the address of the clearing house to which the
     * client connects.
     * @see #getHost
     * @param a_host The clearing house address.
     */
     public void setHost(String a_host)
     {
          host = JUtil.boundString(a_host, hostMax);
     }
     /**
     * This method sets the IP address of the terminal from which the charge
     * originated. If this information is not known, set this parameter to
     * <code>null</code>.
     * @see #getIp
     * @param a_ip The IP address.
     */
     public void setIp(String a_ip)
     {
          // null is stored as an empty string.
          ip = JUtil.boundString(a_ip, ipMax);
     }
     /**
     * This method sets the name of the security key file (including the full
     * path).
     * @see #getKeyfile
     * @param key The key file name.
     */
     public void setKeyfile(String key)
     {
          keyfile = JUtil.boundString(key, keyfileMax);
     }
     /**
     * This method sets the PO Number for this transaction.
     * @see #getPONumber
     * @param mypo The PO number.
     */
     public void setPONumber( String mypo )
     {
          PONumber = JUtil.boundString(mypo, PONumberMax);
     }
     /**
     * This method sets the port number on which the clearing house is
     * listening.
     * @see #getPort
     * @param a_port The port number of the clearing house.
     */
     public void setPort(short a_port)
     {
          // No range check is made; negative values are stored as given.
          port = a_port;
     }
     /**
     * This method sets the reference number to be associated with this
     * transaction.
     * @see #getReferenceNumber
     * @param rnumber The reference number.
     */
     public void setReferenceNumber(String rnumber)
     {
          ReferenceNumber = JUtil.boundString(rnumber, ReferenceNumberMax);
     }
     /**
     * This method sets the desired result (status) of the transaction.
     * @see #getResult
     * @param res The result status.
     * @see JRequest#GOOD
     * @see JRequest#DUPLICATE
     * @see JRequest#DECLINE
     */
     public void setResult(int res)
     {
          // Any int is stored; the range check happens in processTransaction.
          result = res;
     }
     /**
     * This method sets the issue number of a Switch credit card.
     * @see #getSwitchIssueNumber
     * @param swissu The issue number.
     */
     public void setSwitchIssueNumber(String swissu)
     {
          SwitchIssueNumber = JUtil.boundString(swissu, SwitchIssueNumberMax);
     }
     /**
     * This method sets the date that a Switch credit card was issued.
     * @see #getSwitchStartDate
     * @param swissd The start date.
     */
     public void setSwitchStartDate(String swissd)
     {
          SwitchStartDate = JUtil.boundString(swissd, SwitchStartDateMax);
     }
     /**
     * This method sets the tax-exemption status.
     * @see #getTaxExmpt
     * @param tax The tax exemption status.
     */
     public void setTaxExmpt(int tax)
     {
          TaxExmpt = tax;
     }
     /**
     * This method sets the postal code for this transaction.
     * @see #getZip
     * @param az The zip code.
     */
     public void setZip(String az)
     {
          zip = JUtil.boundString(az, zipMax);
     }
}
