/*
 * Buffers the decrypted bytes of one record content type and serves them as a stream. Any stream's
 * read may pull the next record from the socket, and getData() hands that record to whichever of
 * the socket's four streams matches its type. It then runs handshake or alert processing, or
 * rejects a record that arrives in the wrong state. Any I/O failure aborts the socket before it is
 * rethrown.
 */
package talletix.SSL;

import java.io.IOException;
import java.io.InputStream;

/**
  * This provides a stream of bytes corresponding to the concatenation of all the records of a given
  * type read by an SSLSocket.
  */
class RecordInputStream extends InputStream {
	SSLSocket socket;
	/**
	 * Holds unread bytes from index count onward, with left of them remaining.
	 */
	byte buf[];
	int count;
	int left;
	int type;
	
	public RecordInputStream(SSLSocket s,int type) {
		this.socket = s;
		this.left = 0;
		this.count = 0;
		this.buf = new byte[0];
		this.type = type;
	}
	
	/**
	 * Keeps only the unread tail and appends the new bytes, resetting count to 0 so consumed data
	 * is dropped.
	 */
	void addData(byte b[]) {
		byte b2[] = new byte[left+b.length];

		System.arraycopy(buf,count,b2,0,left);
		System.arraycopy(b,0,b2,left,b.length);
		
		this.buf = b2;
		this.count = 0;
		this.left = buf.length;
	}
	
	/**
	 * Outside a handshake, drains every record already available so the count reflects all
	 * buffered data of this type.
	 */
	public int available() throws IOException {
		if (!socket.state.handshakeInProgress)
			while (socket.inputAvailable()>0)
				getData();
		
		return left;
	}

	public void getData() throws IOException {
		try {
		    // The record may belong to a different stream than this one, so it is routed by its
		    // own type.
		    SSLPlaintext sp = socket.getRecord();
		    
		    RecordInputStream ris;

		    switch (sp.type.type) {
			// alert
			case 21:
			ris = socket.alertStream;
			break;

			// change_cipher_spec
		    	case 20:
			ris = socket.ccsStream;
			break;
			
			// application_data
			case 23:
			ris = socket.dataStream;
			break;
		    
			// handshake
			case 22:
			ris = socket.handshakeStream;
			break;

			default:
			// fatal, unexpected_message
			socket.sendAlert(2,10);
			socket.abort();
			throw new IOException("Invalid content type "+sp.type.type);
		    }

		    ris.addData(sp.fragment);
		    
		    // Handshake records are appended before this check, so processHandshakes() can read
		    // them from the handshake stream.
		    if (sp.type.type == 22 &&
			!socket.state.handshakeInProgress) {
			socket.processHandshakes();
		    }
		    
		    else if (sp.type.type == 20 &&
			!socket.state.handshakeInProgress) {
			socket.sendAlert(2,10);
			socket.abort();
			
			throw new IOException("Unexpected change_cipher_spec received");
		    }
		    
		    else if (sp.type.type == 23 &&
		             !socket.state.finishedReceived) {
			    socket.sendAlert(2,10);
			    socket.abort();
			    
			    throw new IOException("Application data received before finished");
		    }
		    
		    else if (sp.type.type == 21) {
			    socket.processAlerts();
		    }
		}
		
		catch(IOException e) {
			socket.abort();
			throw e;
		}
	}
	
	public int read() throws IOException {
		byte b[] = new byte[1];

		if (read(b,0,1)==-1)
			return -1;
		else
			return (b[0] & 255);
	}

	public int read(byte b[], int off, int len) throws IOException {
		try {
			// Loops because a fetched record may go to another stream and leave this one still
			// empty.
			while(left==0 && !socket.state.closed) {
				getData();
				
				if (!socket.state.handshakeInProgress)
					while (socket.inputAvailable()>0)
						getData();
			}
			
			// End of stream is reported only once the buffer is empty and the socket is closed.
			if (left==0 && socket.state.closed)
				return -1;

			if (len>left) len=left;

			System.arraycopy(buf,count,b,off,len);
			
			count += len;
			left -= len;
			
			return len;
		}
		
		catch(IOException e) {
			socket.abort();
			throw e;
		}
	}

}
