/*
 * Round-trips X500Name through its DER output and input, and cross-checks that output with the
 * JDK's X500Principal parser. One test reads an encoding built by the JDK that includes a
 * UTF8String value. Another checks that output reflects a setter called after an earlier output.
 */
package talletix;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class X500NameTest {

   @Test
   public void outputReadsBackWithInput() throws Exception {
      X500Name n = new X500Name();
      // The name field carries the common name, which appears as CN in both the JDK's reading and
      // toString.
      n.name = "Test Shop";
      n.setCountryName("FI");
      n.setStateName("Uusimaa");
      n.setLocalityName("Espoo");
      n.setOrganizationName("Test Org");
      n.setOrgUnitName("Sales");
      n.setEmail("sales@example.com");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      n.output(out);

      // well-formed DER for the JDK too
      assertTrue(new X500Principal(out.toByteArray()).getName().contains("CN=Test Shop"));

      X500Name back = new X500Name();
      back.input(new ByteArrayInputStream(out.toByteArray()));
      // toString gives each attribute as key=value followed by a space, in this order for the
      // values set here.
      assertEquals("C=FI SP=Uusimaa L=Espoo O=Test Org OU=Sales "
         + "CN=Test Shop Email=sales@example.com ", back.toString());
   }

   @Test
   public void skipsValuesOfOtherStringTypes() throws Exception {
      // OU comes first, as a UTF8String
      X500Name n = new X500Name();
      n.input(new ByteArrayInputStream(new X500Principal("O=Test Org, C=FI, OU=Sales_1").getEncoded()));
      // The UTF8String OU value is skipped, and the other attributes are still read.
      assertEquals("C=FI O=Test Org ", n.toString());
   }

   @Test
   public void setterAfterOutputChangesTheEncoding() throws Exception {
      X500Name n = new X500Name();
      n.setCountryName("FI");
      // Output once before the change, so the second output must not reuse the encoding produced
      // earlier.
      n.output(new ByteArrayOutputStream());
      n.setOrganizationName("Test Org");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      n.output(out);
      // length() must equal the number of bytes written after the setter.
      assertEquals(out.size(), n.length());

      X500Name back = new X500Name();
      back.input(new ByteArrayInputStream(out.toByteArray()));
      assertEquals("C=FI O=Test Org ", back.toString());
   }
}
