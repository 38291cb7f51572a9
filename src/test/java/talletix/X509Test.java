/*
 * Parses test certificates from the /crypto resources with X509 and checks names, validity dates,
 * MD5 fingerprints and verify. Certificates load through both the File and the InputStream
 * constructors. verify checks the signature under the certificate passed to setIssuerCertificate,
 * or under the certificate's own key when none is set. The expired certificate must fail verify
 * even though its issuer is set.
 */
package talletix;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Certificates in /crypto: ca.der (self-signed, v3), leaf.der (v1, signed
 * by ca), leaf-badsig.der (leaf.der with the last signature byte flipped),
 * expired.der (signed by ca, valid 2010-2020). All use md5WithRSA.
 */
public class X509Test {

   static byte[] bytes(String name) throws Exception {
      // Reads the whole resource, for computing the expected MD5 fingerprint.
      InputStream in = X509Test.class.getResourceAsStream("/crypto/" + name);
      try {
         return in.readAllBytes();
      } finally {
         in.close();
      }
   }

   static File file(String name) throws Exception {
      return new File(X509Test.class.getResource("/crypto/" + name).toURI());
   }

   static X509 cert(String name) throws Exception {
      InputStream in = X509Test.class.getResourceAsStream("/crypto/" + name);
      try {
         return new X509(in);
      } finally {
         in.close();
      }
   }

   static Date gmt(String s) throws Exception {
      // Parsed as GMT, so the expected dates match whatever the JVM's default time zone is.
      SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
      f.setTimeZone(TimeZone.getTimeZone("GMT"));
      return f.parse(s);
   }

   /** verify(), with a signature block that does not decode counted as false. */
   static boolean verifies(X509 c) throws Exception {
      try {
         // A damaged signature may make verify throw instead of return false. Both outcomes count
         // as not verifying.
         return c.verify();
      } catch (AuthenticationException e) {
         return false;
      }
   }

   @Test
   public void leafFromFile() throws Exception {
      X509 leaf = new X509(file("leaf.der"));
      // The holder field is cast to X500Name to reach getOrganizationName.
      X500Name holder = (X500Name) leaf.holder;
      assertEquals("C=FI SP=Uusimaa L=Helsinki O=Test Org OU=Payments "
         + "CN=shop.example Email=shop@example.com ", holder.toString());
      assertEquals("Test Org", holder.getOrganizationName());
      assertEquals("C=FI O=Test Org CN=Test Root CA ", leaf.getIssuer().toString());
      assertEquals(gmt("20240601000000"), leaf.notBeforeDate);
      assertEquals(gmt("20481231235959"), leaf.notAfterDate);
      // The fingerprint is the MD5 of the whole DER file.
      assertArrayEquals(MessageDigest.getInstance("MD5").digest(bytes("leaf.der")),
         leaf.getFingerprint());
   }

   @Test
   public void versionedCaFromStream() throws Exception {
      X509 ca = cert("ca.der");
      assertEquals("C=FI O=Test Org CN=Test Root CA ", ca.holder.toString());
      assertEquals("C=FI O=Test Org CN=Test Root CA ", ca.getIssuer().toString());
      assertEquals(gmt("20240101000000"), ca.notBeforeDate);
      assertEquals(gmt("20491231235959"), ca.notAfterDate);
      assertArrayEquals(MessageDigest.getInstance("MD5").digest(bytes("ca.der")),
         ca.getFingerprint());
   }

   @Test
   public void leafSignedByCaVerifies() throws Exception {
      X509 leaf = cert("leaf.der");
      // With the CA set as issuer, verify uses the CA's public key.
      leaf.setIssuerCertificate(cert("ca.der"));
      assertTrue(leaf.verify());
   }

   @Test
   public void damagedSignatureDoesNotVerify() throws Exception {
      X509 leaf = cert("leaf-badsig.der");
      leaf.setIssuerCertificate(cert("ca.der"));
      assertFalse(verifies(leaf));
   }

   @Test
   public void withoutIssuerVerifiesUnderItsOwnKey() throws Exception {
      assertTrue(cert("ca.der").verify());
      assertFalse(verifies(cert("leaf.der")));   // signed by ca, not by itself
   }

   @Test
   public void expiredCertificateDoesNotVerify() throws Exception {
      X509 old = cert("expired.der");
      old.setIssuerCertificate(cert("ca.der"));
      // The signature is from ca, so false here comes from the validity period having passed.
      assertFalse(old.verify());
   }
}
