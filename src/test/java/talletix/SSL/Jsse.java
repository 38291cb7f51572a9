package talletix.SSL;

import talletix.RSAPrivateKey;
import talletix.X509;

import java.io.File;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The JDK's own SSL 3.0 peer for the tests, with test data from src/test/resources/ssl.
 */
class Jsse {
	static final char PASSWORD[] = "changeit".toCharArray();

	static {
		Security.setProperty("jdk.tls.disabledAlgorithms", "");
		Security.setProperty("jdk.certpath.disabledAlgorithms", "");
	}

	static File file(String name) throws URISyntaxException {
		return new File(Jsse.class.getResource("/ssl/" + name).toURI());
	}

	static KeyStore keyStore(String p12) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream is = Jsse.class.getResourceAsStream("/ssl/" + p12);
		ks.load(is, PASSWORD);
		is.close();
		return ks;
	}

	/** An SSLv3 context with the key in keyStore (may be null) that trusts the certificates in trustStore, or all if null. */
	static SSLContext context(KeyStore keyStore, String trustStore) throws Exception {
		KeyManager km[] = null;
		if (keyStore != null) {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(keyStore, PASSWORD);
			km = kmf.getKeyManagers();
		}
		TrustManager tm[] = { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate c[], String a) {}
			public void checkServerTrusted(X509Certificate c[], String a) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		} };
		if (trustStore != null) {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
			tmf.init(keyStore(trustStore));
			tm = tmf.getTrustManagers();
		}
		SSLContext ctx = SSLContext.getInstance("SSLv3");
		ctx.init(km, tm, null);
		return ctx;
	}

	/** This library's own certificate object from a DER certificate and a PKCS#1 key file. */
	static SSLCertificate certificate(String der, String keyDer) throws Exception {
		SSLCertificate cert = new SSLCertificate();
		cert.certificateList.addElement(new X509(file(der)));
		if (keyDer != null)
			cert.privateKey = new RSAPrivateKey(file(keyDer));
		return cert;
	}
}
