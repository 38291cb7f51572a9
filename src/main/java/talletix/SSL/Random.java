/*
 * Holds the 32-byte SSL hello random: a 4-byte time in whole seconds followed by 28 random bytes.
 * Built with a source, it fills both from the clock and that source. Built without one, it is left
 * zeroed so input() can fill it.
 */
package talletix.SSL;

import talletix.RandomBitsSource;
import talletix.Streamable;
import talletix.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
  * SSL random value.
  */
class Random implements Streamable {
	public int gmtUnixTime;
	byte randomBytes[]=new byte[28];
	
	public Random() {
		this(null);
	}
	
	public Random(RandomBitsSource r) {
		if (r != null) {
			this.gmtUnixTime = (int)(new Date().getTime()/1000);
			r.randomBytes(randomBytes);
		}
	}
	
	public void input(InputStream is) throws IOException {
		this.gmtUnixTime = Utils.inputWord(is);
		Utils.inputByteArray(randomBytes,is);
	}
	
	public int length() {
		return 4+randomBytes.length;
	}
	
	public void output(OutputStream os) throws IOException {
		Utils.outputWord(gmtUnixTime,os);
		os.write(randomBytes);
	}
	
	public String toString() {
		try {
			// The time is widened to long before scaling to milliseconds so the multiplication
			// cannot overflow int.
			return "Date = "+(new Date(((long)gmtUnixTime)*1000))+", randomBytes = "+Utils.toHexString(randomBytes);
		}
		
		catch (Exception e) {
			return "Date = "+gmtUnixTime+", randomBytes ="+Utils.toHexString(randomBytes);
		}
	}
	
}
