/*
 * Exercises the RSA classes with one fixed 1024-bit key and checks their output against the JDK
 * wherever the JDK has the same operation. The key and a seeded random source are loaded once and
 * shared by all tests.
 */
package talletix;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RSA keys, PKCS #1 encryption, PKCS #8 key files and MD5 signatures,
 * with the key of leaf.der (leaf-key.der, PKCS #1 DER).
 */
public class RSATest {
   static RSAPrivateKey priv;
   static RSAPublicKey pub;
   static MD5RandomBitsSource rbs;

   @BeforeClass
   public static void loadKey() throws Exception {
      priv = new RSAPrivateKey(X509Test.file("leaf-key.der"));
      pub = priv.getPublicKey();
      rbs = new MD5RandomBitsSource();
      rbs.seed();
   }

   /**
    * Sets one key for each direction, so a test picks public-key or private-key encryption by the
    * order of its arguments; the random source is given before the keys.
    */
   static RSApkcs1 cipher(Key encryptionKey, Key decryptionKey) throws Exception {
      RSApkcs1 c = new RSApkcs1();
      c.initialize(rbs, 0);
      c.setEncryptionKey(encryptionKey);
      c.setDecryptionKey(decryptionKey);
      return c;
   }

   static PrivateKey jdkPrivateKey() throws Exception {
      // Builds a JDK key from only the modulus and the private key's exponent, which is enough for
      // the JDK to decrypt and sign.
      return KeyFactory.getInstance("RSA").generatePrivate(
         new RSAPrivateKeySpec(priv.getModulus(), priv.getExponent()));
   }

   @Test
   public void keyFileMatchesCertificate() throws Exception {
      RSAPublicKey certKey = (RSAPublicKey) X509Test.cert("leaf.der").getKey();
      assertEquals(certKey.getModulus(), pub.getModulus());
      assertEquals(certKey.getExponent(), pub.getExponent());
   }

   @Test
   public void publicEncryptPrivateDecrypt() throws Exception {
      byte[] msg = "pre-master secret".getBytes();
      RSApkcs1 c = cipher(pub, priv);
      byte[] block = c.encrypt(msg);
      // A 1024-bit modulus gives 128-byte blocks whatever the message length.
      assertEquals(128, block.length);
      assertArrayEquals(msg, c.decrypt(block));

      javax.crypto.Cipher jdk = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
      jdk.init(javax.crypto.Cipher.DECRYPT_MODE, jdkPrivateKey());
      // The JDK can decrypt the block, which shows it uses standard PKCS #1 encryption padding.
      assertArrayEquals(msg, jdk.doFinal(block));
   }

   @Test
   public void privateEncryptPublicDecrypt() throws Exception {
      byte[] msg = "finished hash".getBytes();
      RSApkcs1 c = cipher(priv, pub);
      byte[] block = c.encrypt(msg);

      // block type 1 has no random padding: same as the JDK's raw RSA signature
      java.security.Signature jdk = java.security.Signature.getInstance("NONEwithRSA");
      jdk.initSign(jdkPrivateKey());
      jdk.update(msg);
      assertArrayEquals(jdk.sign(), block);

      assertArrayEquals(msg, c.decrypt(block));
   }

   @Test
   public void wrongLengthsThrow() throws Exception {
      RSApkcs1 c = cipher(pub, priv);
      try {
         // A block one byte short of the modulus size is rejected.
         c.decrypt(new byte[127]);
         fail("block of 127 bytes decrypted");
      } catch (CipherException e) {
      }
      try {
         // PKCS #1 padding needs at least 11 bytes, so 117 is the largest message for 128-byte
         // blocks and 118 must fail.
         c.encrypt(new byte[128 - 10]);
         fail("118 bytes encrypted under a 1024-bit key");
      } catch (CipherException e) {
      }
   }

   // An unseeded source gives a fixed salt, so the wrong-password case repeats.
   static byte[] pkcs8(String password) throws Exception {
      RSAPrivateKeyPKCS8 p8 = new RSAPrivateKeyPKCS8(priv, new MD5RandomBitsSource());
      p8.setPassword(password);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      p8.output(out);
      return out.toByteArray();
   }

   @Test
   public void pkcs8ReadsBackWithPassword() throws Exception {
      RSAPrivateKeyPKCS8 back = new RSAPrivateKeyPKCS8();
      back.setPassword("s3cret");
      back.input(new ByteArrayInputStream(pkcs8("s3cret")));
      // Reading back with the right password must give the same DER bytes as the key file.
      assertArrayEquals(X509Test.bytes("leaf-key.der"), back.getKey().getEncoded());
   }

   @Test(expected = IOException.class)
   public void pkcs8WrongPasswordFails() throws Exception {
      RSAPrivateKeyPKCS8 back = new RSAPrivateKeyPKCS8();
      back.setPassword("guess");
      back.input(new ByteArrayInputStream(pkcs8("s3cret")));
   }

   @Test
   public void signatureVerifiesOnlyItsDocument() throws Exception {
      byte[] doc = "amount=100.00;currency=EUR".getBytes();
      RSAMDSignature signed = new RSAMDSignature(pub, priv, doc);

      java.security.Signature jdk = java.security.Signature.getInstance("MD5withRSA");
      jdk.initSign(jdkPrivateKey());
      jdk.update(doc);
      // The MD5 signature must match the JDK's byte for byte, since RSA signatures with this
      // padding have no randomness.
      assertArrayEquals(jdk.sign(), signed.signatureBytes);

      RSAMDSignature check = new RSAMDSignature(pub);
      check.signatureBytes = signed.signatureBytes;
      check.document = doc;
      assertTrue(check.verify());
      // Changing the document after signing must make verification fail.
      check.document = "amount=900.00;currency=EUR".getBytes();
      assertFalse(check.verify());
   }
}
