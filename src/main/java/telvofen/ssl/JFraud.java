/*
 * Turns a bit mask of fraud check results into newline-terminated message lines, one for each
 * recognised set bit, using the flag constants declared here.
 */
package telvofen.ssl;

/**
*  The JFraud class provides support for Fraudshield protection
*  
*/
public class JFraud {

   /**
    * Each flag is a distinct single bit from 0x1 to 0x800000, so a mask can combine any of them;
    * e.g. 0x201 is EMAIL_UNDEFINED plus INVALID_EMAIL_ADDR.
    */
   protected static int NO_ERRORS = 0x0;
   protected static int EMAIL_UNDEFINED = 0x1;
   protected static int EXP_MONTH_UNDEFINED = 0x2;
   protected static int EXP_YEAR_UNDEFINED = 0x4;
   protected static int CC_UNDEFINED = 0x8;
   protected static int ZIPCODE_UNDEFINED = 0x10;
   protected static int STATE_UNDEFINED = 0x20;
   protected static int MERCHANT_UNDEFINED = 0x40;
   protected static int IP_UNDEFINED = 0x80;
   protected static int NAME_UNDEFINED = 0x100;
   protected static int INVALID_EMAIL_ADDR = 0x200;
   protected static int INVALID_CC_NUMBER = 0x400;
   protected static int INVALID_CC_EXP_DATE = 0x800;
   protected static int INVALID_ZIPCODE = 0x1000;
   protected static int BLOCKED_IP = 0x2000;
   protected static int BLOCKED_CC = 0x4000;
   protected static int BLOCKED_DOMAIN = 0x8000;
   protected static int BLOCKED_CLASS_C = 0x10000;
   protected static int BLOCKED_NAME = 0x20000;
   protected static int AUTO_BLOCK_IP = 0x40000;
   protected static int AUTO_BLOCK_CC = 0x80000;
   protected static int INVALID_PURCHASE_AMT = 0x100000;
   protected static int INVALID_CC_TYPE = 0x200000;
   protected static int DUPLICATE_TRANSACTION = 0x400000;
   protected static int FRAUDSHIELD_PRESENT = 0x800000;


   /**
   *  Translate the fraud member of the JResponse class to string
   *  which can be checked for validity.  If the string output
   *  here is empty, there were no fraud points attached to the transaction.
   */
   public static String parseFraud ( int input ) {
      // Bits are tested in a fixed order (name, state, zip, email, expiry, card number, blocks,
      // then amount and duplicate), not in numeric order, and each set bit appends one line.
      // Example: 0x201 yields the email-missing line followed by the invalid-email line.
      StringBuffer output = new StringBuffer();

      // The "> 0" tests hold because every flag sits below bit 31, so a masked value is never
      // negative.
      if ((input & NAME_UNDEFINED) > 0) {
         output.append("Name must be filled in.\n");
      }
      if ((input & STATE_UNDEFINED) > 0) {
         output.append("State must be selected.\n");
      }
      if ((input & ZIPCODE_UNDEFINED) > 0) {
         output.append("Zip/Postal Code must be filled in.\n");
      }
      if ((input & INVALID_ZIPCODE) > 0) {
         output.append("Zip/Postal Code not found in state.\n");
      }
      if ((input & EMAIL_UNDEFINED) > 0) {
         output.append("E-Mail Address must be filled in.\n");
      }
      if ((input & INVALID_EMAIL_ADDR) > 0) {
         output.append("Invalid E-Mail Address.\n");
      }
      if ((input & EXP_MONTH_UNDEFINED) > 0) {
         output.append("Credit Card Expiration Month must be selected.\n");
      }
      if ((input & EXP_YEAR_UNDEFINED) > 0) {
         output.append("Credit Card Expiration Year must be selected.\n");
      }
      if ((input & INVALID_CC_EXP_DATE) > 0) {
         output.append("This credit card appears to have expired.\n");
      }
      if ((input & CC_UNDEFINED) > 0) {
         output.append("Credit Card Number must be filled in.\n");
      }
      if ((input & INVALID_CC_NUMBER) > 0) {
         output.append("This is not a valid credit card.  Please try another card.\n");
      }
      // The permanent blocks (0x2000 to 0x20000) and the temporary auto-blocks (0x40000, 0x80000)
      // each get their own line.
      if ((input & BLOCKED_DOMAIN) > 0) {
         output.append("The domain of your host has been blocked.\n");
      }
      if ((input & BLOCKED_IP) > 0) {
         output.append("The host you are ordering from has been blocked.\n");
      }
      if ((input & BLOCKED_CC) > 0) {
         output.append("The credit card you are using has been blocked.\n");
      }
      if ((input & BLOCKED_CLASS_C) > 0) {
         output.append("The class C subnet for this ip has been blocked.\n");
      }
      if ((input & BLOCKED_NAME) > 0) {
         output.append("The name that was entered has been blocked.\n");
      }
      if ((input & AUTO_BLOCK_IP) > 0) {
         output.append("The host you are ordering from has been temporarily blocked.\n");
      }
      if ((input & AUTO_BLOCK_CC) > 0) {
         output.append("The credit card you are using has been temporarily blocked.\n");
      }
      if ((input & INVALID_PURCHASE_AMT) > 0) {
         output.append("Purchase amount exceeds merchant limit.\n");
      }
      if ((input & DUPLICATE_TRANSACTION) > 0) {
         output.append("Duplicate transaction.\n");
      }
      // MERCHANT_UNDEFINED, IP_UNDEFINED, INVALID_CC_TYPE and FRAUDSHIELD_PRESENT have no check
      // here, so a mask holding only those bits, such as 0x800000, returns an empty string, as do
      // 0 and any bits above 0x800000.
      return output.toString();
   }
}
