/*
 * Pairs an error code with its message for JError's lookup table.
 */
package telvofen.ssl;

class JErrorRecord {

   int errornum;
   String errormsg;

   JErrorRecord( int errornum, String errormsg ) {
      this.errornum = errornum;
      this.errormsg = errormsg;
   }

}
