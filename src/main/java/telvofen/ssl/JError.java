/*
 * Defines numeric error codes as group bases plus small offsets and maps a code to its message
 * text. JavaLinkErrors holds JErrorRecord pairs of code and message, and JErrorCode scans that
 * table from the start, returning the first match's text or a fixed fallback. The groups occupy
 * separate numeric ranges, so a code's thousands and hundreds digits show its group.
 */
package telvofen.ssl;

public class JError {

   /**
    * BaseErr is 1000 and CoreErr is 2000; the server, network, config and auth bases below are
    * built from CoreErr, while the request and order groups use their own fixed bases.
    */
   public static final int BaseErr = 1000;
   public static final int CoreErr = 2000;
      /**
       * Core codes are 2001 to 2006; UnknownError takes offset 1 even though its record comes
       * after the other core records in the table.
       */
      public static final int CoreErr_UnknownError = CoreErr + 1;
      public static final int CoreErr_Trunc = CoreErr + 2;
      public static final int CoreErr_FieldFormat = CoreErr + 3;
      public static final int CoreErr_Alloc = CoreErr + 4;
      public static final int CoreErr_InvalidHandle = CoreErr + 5;
      public static final int CoreErr_InvalidField = CoreErr + 6;
   /**
    * ServerErr is 2200, so its codes run from 2201 (Resource) to 2205 (Module).
    */
   public static final int ServerErr = CoreErr + 200;
      public static final int ServerErr_Resource = ServerErr + 1;
      public static final int ServerErr_Database = ServerErr + 2;
      public static final int ServerErr_Encode = ServerErr + 3;
      public static final int ServerErr_Decode = ServerErr + 4;
      public static final int ServerErr_Module = ServerErr + 5;
   /**
    * NetErr is 2500, giving 2501 Connect, 2502 SSL and 2503 Decode.
    */
   public static final int NetErr = CoreErr + 500;
      public static final int NetErr_Connect = NetErr + 1;
      public static final int NetErr_SSL = NetErr + 2;
      public static final int NetErr_Decode = NetErr + 3;
   /**
    * ConfigErr is 2600, giving 2601 to 2604.
    */
   public static final int ConfigErr = CoreErr + 600;
      public static final int ConfigErr_Merchant = ConfigErr + 1;
      public static final int ConfigErr_Shipping = ConfigErr + 2;
      public static final int ConfigErr_Certificate = ConfigErr + 3;
      public static final int ConfigErr_Missing = ConfigErr + 4;
   /**
    * AuthErr is 2700; its one code, AuthErr_Certificate, is 2701.
    */
   public static final int AuthErr = CoreErr + 700;
      public static final int AuthErr_Certificate = AuthErr + 1;
   /**
    * ReqErr is a fixed 3000, so the request codes are 3001 to 3005.
    */
   public static final int ReqErr = 3000;
      public static final int ReqErr_InvalidConfigfile = ReqErr + 1;
      public static final int ReqErr_InvalidKeyfile = ReqErr + 2;
      public static final int ReqErr_InvalidHost = ReqErr + 3;
      public static final int ReqErr_InvalidPort = ReqErr + 4;
      public static final int ReqErr_InvalidRequest = ReqErr + 5;
   /**
    * OrderErr is 4000 and the order codes run from 4001 to 4050; no constant takes offset 14, so
    * 4014 finds no record.
    */
   public static final int OrderErr = 4000;
      public static final int OrderErr_InvalidBname = OrderErr + 1;
      public static final int OrderErr_InvalidBzip = OrderErr + 2;
      public static final int OrderErr_InvalidEmail = OrderErr + 3;
      public static final int OrderErr_InvalidCardnumber = OrderErr + 4;
      public static final int OrderErr_InvalidExpmonth = OrderErr + 5;
      public static final int OrderErr_InvalidExpyear = OrderErr + 6;
      /**
       * PostAuthRef (4007), VoidSaleRef (4008) and PostAuthOid (4009) cover a postauth or void
       * sale that lacks its reference or order number, as their messages state.
       */
      public static final int OrderErr_PostAuthRef = OrderErr + 7;
      public static final int OrderErr_VoidSaleRef = OrderErr + 8;
      public static final int OrderErr_PostAuthOid = OrderErr + 9;
      /**
       * CreditBeforePostAuth is 4010; like ChargeAmount (4021), it has no record in
       * JavaLinkErrors, so JErrorCode returns the fallback text for it.
       */
      public static final int OrderErr_CreditBeforePostAuth = OrderErr + 10;
      public static final int OrderErr_InvalidChargetype = OrderErr + 11;
      public static final int OrderErr_InvalidResult = OrderErr + 12;
      /**
       * MaxItems is 4013 and DuplicateItems follows at 4015.
       */
      public static final int OrderErr_MaxItems = OrderErr + 13;
      public static final int OrderErr_DuplicateItems = OrderErr + 15;
      public static final int OrderErr_Datasize = OrderErr + 16;
      /**
       * CardnumberLong (4017) and CardnumberShort (4018) each have two records in the table;
       * because the lookup stops at the first match, the earlier message of each pair is the one
       * returned.
       */
      public static final int OrderErr_CardnumberLong = OrderErr + 17;
      public static final int OrderErr_CardnumberShort = OrderErr + 18;
      public static final int OrderErr_ChargeTotal = OrderErr + 19;
      public static final int OrderErr_Simulate = OrderErr + 20;
      public static final int OrderErr_ChargeAmount = OrderErr + 21;
      public static final int OrderErr_CreditAmount = OrderErr + 22;
      public static final int OrderErr_UniqueOid = OrderErr + 23;
      public static final int OrderErr_ProcessType = OrderErr + 24;
      public static final int OrderErr_DialupConnect = OrderErr + 25;
      /**
       * Card-number codes are spread out: 4004 when none is supplied, 4017 and 4018 for length,
       * and 4026 and 4027 for a missing or mismatched number.
       */
      public static final int OrderErr_NoCardnumber = OrderErr + 26;
      public static final int OrderErr_CardnumberMismatch = OrderErr + 27;
      public static final int OrderErr_NoCardExpYear = OrderErr + 28;
      public static final int OrderErr_CardExpYearMismatch = OrderErr + 29;
      public static final int OrderErr_NoCardExpMonth = OrderErr + 30;
      public static final int OrderErr_CardExpMonthMismatch = OrderErr + 31;
      /**
       * Reference-number codes come as a pair, 4032 for none provided and 4033 for a mismatch, and
       * the expiry year and month codes at 4028 to 4031 follow the same pattern.
       */
      public static final int OrderErr_NoRefNum = OrderErr + 32;
      public static final int OrderErr_RefNumMismatch = OrderErr + 33;
      public static final int OrderErr_NoAmount = OrderErr + 34;
      public static final int OrderErr_AmountTooHigh = OrderErr + 35;
      public static final int OrderErr_AmountTooLow = OrderErr + 36;
      /**
       * Codes 4037 to 4039 and 4046 cover the PREAUTH and POSTAUTH sequence: no matching PREAUTH,
       * none approved, the original not approved, and already POSTAUTHed.
       */
      public static final int OrderErr_NoPreAuth = OrderErr + 37;
      public static final int OrderErr_NoApprovedPreAuth = OrderErr + 38;
      public static final int OrderErr_DeclinedAuth = OrderErr + 39;
      public static final int OrderErr_NoOID = OrderErr + 40;
      public static final int OrderErr_UnsupportedCardType = OrderErr + 41;
      public static final int OrderErr_InvalidIP = OrderErr + 42;
      public static final int OrderErr_Lock = OrderErr + 43;
      public static final int OrderErr_Unlock = OrderErr + 44;
      public static final int OrderErr_Data = OrderErr + 45;
      public static final int OrderErr_ApprovedPostAuth = OrderErr + 46;
      public static final int OrderErr_InvalidRetailChargetype = OrderErr + 47;
      public static final int OrderErr_InvalidTrack = OrderErr + 48;
      /**
       * InvalidTermType is 4050 while InvalidTrack is 4048, so 4049 has no constant.
       */
      public static final int OrderErr_InvalidTermType = OrderErr + 50;
   /**
    * TaxErr is OrderErr + 1000, i.e. 5000; its codes start at offset 2, so they are 5002 to 5005
    * and 5001 has no constant.
    */
   public static final int TaxErr = OrderErr + 1000;
      public static final int TaxErr_InvalidZip = TaxErr + 2;
      public static final int TaxErr_InvalidState = TaxErr + 3;
      public static final int TaxErr_InvalidTotal = TaxErr + 4;
      public static final int TaxErr_InvalidFulltax = TaxErr + 5;
   /**
    * ShipErr is 6000, with codes 6002 to 6004 and, as with tax, no offset 1.
    */
   public static final int ShipErr = TaxErr + 1000;
      public static final int ShipErr_InvalidCriteria = ShipErr + 2;
      public static final int ShipErr_InvalidCountry = ShipErr + 3;
      public static final int ShipErr_InvalidState = ShipErr + 4;
   /**
    * ItemErr is 7000, giving 7001 to 7007.
    */
   public static final int ItemErr = ShipErr + 1000;
      public static final int ItemErr_InvalidItemid = ItemErr + 1;
      public static final int ItemErr_InvalidDescription = ItemErr + 2;
      public static final int ItemErr_InvalidPrice = ItemErr + 3;
      public static final int ItemErr_InvalidQuantity = ItemErr + 4;
      public static final int ItemErr_InvalidEsdtype = ItemErr + 5;
      public static final int ItemErr_InvalidSoftfile = ItemErr + 6;
      public static final int ItemErr_MaxOptions = ItemErr + 7;
   /**
    * OptionErr is 8000, giving 8001 and 8002.
    */
   public static final int OptionErr = ItemErr + 1000;
      public static final int OptionErr_InvalidOption = OptionErr + 1;
      public static final int OptionErr_InvalidChoice = OptionErr + 2;

   /**
    * The order of the table decides which message wins when a code appears more than once, because
    * JErrorCode returns the first hit. Group bases such as CoreErr, OrderErr or TaxErr have no
    * record, so looking them up gives the fallback text. The code in each record comes from the
    * constants above when the class is initialised.
    */
   public static final JErrorRecord[] JavaLinkErrors = {

      new JErrorRecord( CoreErr_Trunc,
                "Operation would cause results to be truncated." ),
      new JErrorRecord( CoreErr_FieldFormat,
                "Data contains invalid characters." ),
      new JErrorRecord( CoreErr_Alloc,
                "Unable to allocate memory." ),
      new JErrorRecord( CoreErr_InvalidHandle,
                "Uninitialized/invalid handle supplied as argument." ),
      new JErrorRecord( CoreErr_InvalidField,
                "Unknown field name." ),
      new JErrorRecord( CoreErr_UnknownError,
                "Unknown error." ),
      new JErrorRecord( NetErr_Connect,
                "Unable to connect to SSL Server." ),
      new JErrorRecord( NetErr_SSL,
                "Unrecoverable SSL error. Connection closed." ),
      new JErrorRecord( NetErr_Decode,
                "Unable to decode received message." ),
      new JErrorRecord( ServerErr_Resource,
                "Server unable to allocate required resources." ),
      new JErrorRecord( ServerErr_Database,
                "Server encountered a database error." ),
      new JErrorRecord( ServerErr_Encode,
                "Server unable to encode client reponse. " ),
      new JErrorRecord( ServerErr_Decode,
                "Server unable to decode client request. " ),
      new JErrorRecord( ServerErr_Module,
                "Unsupported server module. " ),

      new JErrorRecord( ConfigErr_Merchant,
                "Unable to open merchant configuration file." ),
      new JErrorRecord( ConfigErr_Shipping,
                "Unable to open shipping configuration file." ),
      new JErrorRecord( ConfigErr_Certificate,
                "Unable to open/parse client certificate file." ),
      new JErrorRecord( ConfigErr_Missing,
                "Missing configuration file information." ),

      new JErrorRecord( AuthErr_Certificate,
                "Invalid contact name in merchant certificate." ),

      new JErrorRecord( ReqErr_InvalidConfigfile,
                "Request configuration filename must be supplied." ),
      new JErrorRecord( ReqErr_InvalidKeyfile,
                "Request certificate filename must be supplied." ),
      new JErrorRecord( ReqErr_InvalidHost,
                "Request hostname must be supplied." ),
      new JErrorRecord( ReqErr_InvalidPort,
                "Request port number must be supplied." ),
      new JErrorRecord( ReqErr_InvalidRequest,
                "Request context must be allocated." ),


      new JErrorRecord( OrderErr_Lock,
                "Unable to set transaction lock on order." ),
      new JErrorRecord( OrderErr_Unlock,
                "Unable to remove transaction lock on order." ),
      new JErrorRecord( OrderErr_Data,
            "Error processing order data." ),

      new JErrorRecord( OrderErr_InvalidBname,
                "Order billing Name must be supplied." ),
      new JErrorRecord( OrderErr_InvalidBzip,
                "Order billing zipcode must be supplied." ),
      new JErrorRecord( OrderErr_InvalidEmail,
                "Order recipient E-Mail address must be supplied." ),
      new JErrorRecord( OrderErr_InvalidCardnumber,
                "Order credit card number must be supplied." ),
      new JErrorRecord( OrderErr_InvalidExpmonth,
                "Invalid credit card expiration month." ),
      new JErrorRecord( OrderErr_InvalidExpyear,
                "Invalid credit card expiration year." ),
      new JErrorRecord( OrderErr_InvalidChargetype,
                "Order Charge type specified is not valid." ),
      new JErrorRecord( OrderErr_InvalidResult,
                "Order Result type specified is not valid." ),
      new JErrorRecord( OrderErr_UnsupportedCardType,
                "Unsupported credit card type." ),
      new JErrorRecord( OrderErr_MaxItems,
                "Number of items exceeds precompiled limit." ),
      new JErrorRecord( OrderErr_CardnumberLong,
                "Order credit card number is too long." ),
      new JErrorRecord( OrderErr_CardnumberShort,
                "Order credit card number is too short." ),
      new JErrorRecord( OrderErr_PostAuthRef,
                "No reference number given for postauth." ),
      new JErrorRecord( OrderErr_VoidSaleRef,
                "No reference number given for void sale." ),
      new JErrorRecord( OrderErr_PostAuthOid,
                "No order number given for postauth." ),
      new JErrorRecord( OrderErr_DuplicateItems,
                "Duplicate item numbers found in order." ),
      new JErrorRecord( OrderErr_Datasize,
                "Transaction item information over maximum limit." ),
      new JErrorRecord( OrderErr_CardnumberLong,
                "Credit card number has too many digits." ),
      new JErrorRecord( OrderErr_CardnumberShort,
                "Credt card number has too few digits." ),
      new JErrorRecord( OrderErr_Simulate,
                "Simulating process time." ),
      new JErrorRecord( OrderErr_ChargeTotal,
                "Total charge amount did not match sum of the subtotal, shipping, tax and vattax amounts." ),
      new JErrorRecord( OrderErr_CreditAmount,
                "Tried to credit more than original amount." ),
      new JErrorRecord( OrderErr_UniqueOid,
                "Order number given must be unique." ),
      new JErrorRecord( OrderErr_ProcessType,
                "No transaction processing type defined." ),
      new JErrorRecord( OrderErr_DialupConnect,
                "Could not connect to dialup host." ),
      new JErrorRecord( OrderErr_NoCardnumber,
                "No credit card number provided." ),
      new JErrorRecord( OrderErr_CardnumberMismatch,
                "Credit card number does not match." ),
      new JErrorRecord( OrderErr_NoCardExpYear,
                "No credit card expiration year provided." ),
      new JErrorRecord( OrderErr_CardExpYearMismatch,
                "Credit card expiration year does not match." ),
      new JErrorRecord( OrderErr_NoCardExpMonth,
                "No credit card expiration month provided." ),
      new JErrorRecord( OrderErr_CardExpMonthMismatch,
                "Credit card expiration month does not match." ),
      new JErrorRecord( OrderErr_NoRefNum,
                "No reference number provided." ),
      new JErrorRecord( OrderErr_RefNumMismatch,
                "Reference number does not match." ),
      new JErrorRecord( OrderErr_NoAmount,
                "No amount provided." ),
      new JErrorRecord( OrderErr_AmountTooHigh,
                "Amount exceeds order total." ),
      new JErrorRecord( OrderErr_AmountTooLow,
                "Amount is less than one dollar." ),
      new JErrorRecord( OrderErr_NoPreAuth,
                "No matching PREAUTH transaction found." ),
      new JErrorRecord( OrderErr_NoApprovedPreAuth,
                "No Approved PREAUTH found." ),
      new JErrorRecord( OrderErr_ApprovedPostAuth,
                "Approved POSTAUTH found.  Transaction already POSTAUTHed." ),
      new JErrorRecord( OrderErr_DeclinedAuth,
                "Original authorization was not approved." ),
      new JErrorRecord( OrderErr_NoOID,
                "No order number provided." ),
      new JErrorRecord( OrderErr_InvalidIP,
                "Invalid IP provided." ),
      new JErrorRecord( OrderErr_InvalidRetailChargetype,
                "Order Charge type specified is not valid for retail transaction." ),
      new JErrorRecord( OrderErr_InvalidTrack,
                  "Invalid track data." ),
      new JErrorRecord( OrderErr_InvalidTermType,
                  "Invalid Terminal Type." ),
      new JErrorRecord( TaxErr_InvalidZip,
                "Invalid tax zipcode." ),
      new JErrorRecord( TaxErr_InvalidState,
                "Invalid tax state." ),
      new JErrorRecord( TaxErr_InvalidTotal,
                "Total amount to be taxed is 0 or less." ),
      new JErrorRecord( TaxErr_InvalidFulltax,
                "Invalid fulltax in merchant config file." ),

      new JErrorRecord( ShipErr_InvalidCriteria,
                "Total, items, or weight must be specified for shipping." ),
      new JErrorRecord( ShipErr_InvalidCountry,
                "Shipping country code must be two characters" ),
      new JErrorRecord( ShipErr_InvalidState,
                "Shipping state code must be two characters" ),

      new JErrorRecord( ItemErr_InvalidItemid,
                "Item identifier must be supplied." ),
      new JErrorRecord( ItemErr_InvalidDescription,
                "Item description must be supplied." ),
      new JErrorRecord( ItemErr_InvalidPrice,
                "Item price must be supplied." ),
      new JErrorRecord( ItemErr_InvalidQuantity,
                "Item quantity must be supplied." ),
      new JErrorRecord( ItemErr_InvalidEsdtype,
                "Item ESD type is not valid." ),
      new JErrorRecord( ItemErr_InvalidSoftfile,
                "Item Softfile must be included for ESD." ),
      new JErrorRecord( ItemErr_MaxOptions,
                "Maximum number of options exceeded for this item." ),

      new JErrorRecord( OptionErr_InvalidOption,
                "Option option must be specified." ),
      new JErrorRecord( OptionErr_InvalidChoice,
                "Option choice must be specified." )

   };

   /**
    * Walks the table front to back, one comparison per record until a match. Example: 2502 stops
    * at the NetErr_SSL record and returns its message, while 4014 matches nothing and returns the
    * fallback.
    */
   public static String JErrorCode( int errnum ) {

      int i;

      for ( i = 0; i < JavaLinkErrors.length; i++ ) {
         if ( JavaLinkErrors[i].errornum == errnum ) {
            // Wraps the stored message in a new String object rather than returning the table's
            // own instance.
            return new String( JavaLinkErrors[i].errormsg );
         }
      }

      // Any code without a record ends here, including 0, negative numbers and the group bases.
      return new String("Unknown Error.");
   }
}
