package talletix.SSL;

import talletix.RSAPrivateKey;
import talletix.RandomBitsSource;

import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

/**
  * Settings of an SSL connection. Sockets that share one SSLParams share
  * its session cache.
  */
public class SSLParams {
	public boolean debug = false;
	public RandomBitsSource rng;

	public SSLCertificate clientCert, serverCert;
	// temporary RSA key for export key exchange (server)
	public RSAPrivateKey tempKey;

	// session to resume (client)
	public SessionParams sessionParams;
	public Hashtable sessionCache = new Hashtable();
	public boolean resumableSessions = true;

	public boolean useV2Hello = false;

	public short clientCipherSuites[] = { 0x0005, 0x0004, 0x000A, 0x0013, 0x0003, 0x0018 };
	public short serverCipherSuites[] = { 0x0005, 0x0004, 0x000A, 0x0013, 0x0003, 0x0018 };

	// Oakley group 2 (RFC 2409)
	public BigInteger dhModulus = new BigInteger(
		"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"+
		"020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"+
		"4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"+
		"EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE65381FFFFFFFFFFFFFFFF", 16);
	public BigInteger dhGenerator = BigInteger.valueOf(2);

	public boolean requestClientCert = false;
	// rsa_sign, dss_sign
	public byte clientCertTypes[] = { 1, 2 };
	// X500Name of each certificate authority the server names
	public Vector clientRootCAs = new Vector();

	public byte rootCAfingerprints[][] = new byte[0][];

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setClientCert(SSLCertificate clientCert) {
		this.clientCert = clientCert;
	}
}
