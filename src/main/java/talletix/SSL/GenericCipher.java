/*
 * Frames one SSL record fragment for encryption or decryption: content, its MAC and, for block
 * ciphers, zero padding plus a trailing padding-length byte. The sending constructor computes the
 * MAC from the write state and pads at once. output() then encrypts content‖MAC‖padding‖padlen
 * behind a 2-byte length. On receipt, input() decrypts, splits off padding and MAC by the read
 * state's sizes, and checks the MAC. A failed length or MAC check sends a fatal alert and aborts
 * the socket. Sequence numbers, MAC secrets and ciphers all come from the shared SSLState and are
 * never advanced here.
 */
package talletix.SSL;

import talletix.CipherException;
import talletix.MD5;
import talletix.MessageDigest;
import talletix.SHA;
import talletix.StreamCipher;
import talletix.Streamable;
import talletix.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
  * The generic block/stream cipher
  */
class GenericCipher implements Streamable {
	/**
	 * Plaintext fragment; on input it holds only the bytes that precede the MAC.
	 */
	public byte content[];
	/**
	 * Empty when the MAC algorithm is 0, otherwise the digest length for that algorithm.
	 */
	public byte MAC[];
	public byte padding[];
	public SSLState state;
	
	/**
	 * Record type; it is fed into the MAC, so sender and receiver must agree on it.
	 */
	public ContentType type;
	
	public GenericCipher(ContentType type,SSLState state) {
		this.state = state;
		this.type = type;
	}
	
	/**
	 * The MAC is taken over the content before padding, with the current outSeqNum, so that number
	 * must be set before this runs.
	 */
	public GenericCipher(ContentType type,byte content[],SSLState state) {
		this(type,state);
		this.content = content;
		MAC = generateMAC(state.outSeqNum,state.writeMACalg,state.writeMACsecret);
		pad();
	}

	/**
	 * Recomputes over the just-decrypted content with inSeqNum and the read secret, then compares
	 * against the received MAC.
	 */
	public void checkMAC() throws BadMACException {
        byte computedMAC[] = generateMAC(state.inSeqNum,state.readMACalg,state.readMACsecret);

        if (!MessageDigest.isEqual(MAC,computedMAC))
            throw new BadMACException("Bad MAC on type "+type+", content "+
                    Utils.toHexString(content)+" (should be "+Utils.toHexString(computedMAC)+
                    ", is "+Utils.toHexString(MAC)+")");
    }
	
	/**
	 * Builds the nested SSL 3.0 MAC: outer = hash(secret ‖ pad2 ‖ inner), inner = hash(secret ‖
	 * pad1 ‖ seqnum ‖ type ‖ 16-bit length ‖ content). Algorithm 1 selects MD5 and any other
	 * non-zero value selects SHA. The pad tables are indexed by the same number.
	 */
	public byte[] generateMAC(long seqnum,int algorithm,byte macSecret[]) {
		// algorithm 0: no MAC
		if (algorithm==0)
			return new byte[0];
		
		else {
		    double t1 = 0;
		    if (state.debug) {
			state.println("Computing MAC of "+content.length+" bytes...");
			t1 = System.currentTimeMillis();
		    }
			MessageDigest h1,h2;
			
			// Two fresh digests are needed because the inner result feeds the outer hash.
			switch(algorithm) {
				// algorithm 1: MD5
				case 1:
				h1 = new MD5();
				h2 = new MD5();
				break;

				default:
				h1 = new SHA();
				h2 = new SHA();
				break;
			}
			
			h1.update(macSecret);
			h1.update(CipherSpec.pad2[algorithm]);
			
			h2.update(macSecret);
			h2.update(CipherSpec.pad1[algorithm]);
			h2.update(seqnum);
			h2.update((byte)(type.type));
			h2.update((short)(content.length));
			h2.update(content);
			h2.computeCurrent();
			
			h1.update(h2.digestBits);
			h1.computeCurrent();
			
			byte result[] = h1.digestBits;

			if (state.debug) {
			    double delay = (System.currentTimeMillis()-t1)/1000;
			    state.println("MAC of "+content.length+" bytes: throughput = "+(content.length/delay)+" bytes/sec");
			}
			return result;
		}
	}
	
	/**
	 * Reads a 2-byte length and that many ciphertext bytes, then decrypts them whole.
	 */
	public void input(InputStream is) throws IOException {
		int len = Utils.inputShort(is);
		byte b[] = new byte[len];
		
		Utils.inputByteArray(b,is);

		double t1 = 0;
		if (state.debug) {
		    state.println("Decrypting "+len+" bytes...");
		    t1 = System.currentTimeMillis(); 
		}

		try {
		    b = state.readCipher.decrypt(b);
		}
		catch (CipherException e) {
		    throw new IOException(e.toString());
		}

		if (state.debug) {
		    double delay = (System.currentTimeMillis()-t1)/1000;
		    state.println("Finished decrypting "+len+" bytes");
		    state.println("Read throughput = "+(len/delay)+" bytes/sec");
		}

		// For block ciphers the last decrypted byte gives the padding length, 0–255; for example,
		// a value of 5 means five padding bytes precede it.
		if (!(state.readCipher instanceof StreamCipher))
			this.padding = new byte[b.length > 0 ? (b[b.length-1] & 0xff) : 0];
		else
			this.padding = new byte[0];

		MAC = new byte[CipherSpec.hashSize[state.readMACalg]];

		// Example: 32 decrypted bytes, a 16-byte MAC, padding byte 5 and a block cipher give
		// 32−16−5−1 = 10 content bytes.
		int contentlen = len-MAC.length-padding.length;
	
		// Block ciphers carry a trailing padding-length byte
		if (!(state.readCipher instanceof StreamCipher))
		    contentlen--;

		// A negative or oversized split means the padding byte or length is inconsistent, and this
		// is handled like a bad MAC.
		if (contentlen < 0 || contentlen + MAC.length > b.length) {
			// fatal, bad_record_mac
			state.socket.sendAlert(2,20);
			state.socket.abort();

			throw new IOException("Invalid record length on type "+type);
		}
		
		content = new byte[contentlen];
		
		System.arraycopy(b,0,content,0,content.length);
		System.arraycopy(b,content.length,MAC,0,MAC.length);

		try {
			checkMAC();
		}
		catch (BadMACException e) {
			// fatal, bad_record_mac
			state.socket.sendAlert(2,20);
			state.socket.abort();
			
			throw new IOException(e.toString());
		}
	}
	
	/**
	 * The 2-byte length prefix, then content, MAC and padding, plus the padding-length byte for
	 * block ciphers. This must match what output() writes.
	 */
	public int length() {
		int l = 2+content.length+MAC.length+padding.length;

		if (!(state.writeCipher instanceof StreamCipher))
			l += 1;

		return l;
	}
	
	public void output(OutputStream os) throws IOException {
		// The prefix counts the plaintext frame, i.e. length() less its own two bytes.
		Utils.outputShort((short)(length()-2),os);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	
		double t1 = 0;
		if (state.debug) { 
		    state.println("Encrypting "+(length()-2)+" bytes...");
		    t1 = System.currentTimeMillis();
		}
	
		bos.write(content);
		bos.write(MAC);

		if (!(state.writeCipher instanceof StreamCipher)) {
			bos.write(padding);
			// write(int) emits the low byte, so this is the single padding-length byte.
			bos.write(padding.length);
		}
		
		byte b[];
		
		try {
		    b = state.writeCipher.encrypt(bos.toByteArray());
		}
		catch (CipherException e) {
		    throw new IOException(e.toString());
		}
			
		os.write(b);
		
		if (state.debug) {
		    double delay = (System.currentTimeMillis()-t1)/1000;
		    state.println("Finished encrypting "+(length()-2)+" bytes");
		    state.println("Write throughput = "+((length()-2)/delay)+" bytes/sec");
		}
	}
	
	/**
	 * Pads content + MAC + 1 length byte up to a whole block. Example: block 8, content 10, MAC 16
	 * gives 27 bytes, so 8−27%8 = 5 padding bytes. An exact multiple yields blocksize, which is
	 * reset to 0.
	 */
	public void pad() {
	    int blocksize = state.writeCipher.blockSize();
	    int len = content.length + MAC.length + 1;
	    int padlen = blocksize-len%blocksize;

	    if (padlen == blocksize) padlen = 0;

	    padding = new byte[padlen];
	    Utils.setArray(padding, (byte)0);
	}

}
