/*
 * Groups what a resumed session reuses; toString() shows the suite as unsigned hex, so 0x000A
 * prints as "a".
 */
package talletix.SSL;

/**
  * What a session keeps for resumption.
  */
public class SessionParams {
	public SessionID sessionID;
	public SSLCertificate peerCertificate;
	public short cipherSuite;
	public byte masterSecret[];

	public String toString() {
		return "session "+sessionID+", cipher suite "+Integer.toString(cipherSuite & 0xffff, 16);
	}
}
