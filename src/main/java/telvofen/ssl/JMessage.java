/*
 * Frames messages with a fixed 12-byte header: four prefix bytes, a major and a minor version
 * byte, two unused bytes, then a big-endian payload size. A sender calls setSize and then
 * writeHeader, which builds the header in the shared data buffer and writes it out. A receiver
 * calls readHeader, which fills that same buffer through readFully and decodes magic, major, minor
 * and size from it; getSize then gives the payload length.
 */
package telvofen.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class JMessage {

    static final int SSLMagic = 0x53534c53;
    static final int SSLMajor = 3;
    static final int SSLMinor = 9;
    static final int SSLHeaderLength = 12;
    public byte[] magic;
    public int major;
    public int minor;
    public int size;
    /**
     * Both readHeader and writeHeader work in place on this one buffer, so each call overwrites
     * what the other left.
     */
    public byte[] data = new byte[SSLHeaderLength];

    int getSize() {
        return size;
    }

    /**
     * Returns only once exactly len bytes have landed at buf[off] onward; a read of 0 bytes just
     * loops again, and end of stream (-1) throws an IOException with no message.
     */
    static void readFully(InputStream in, byte[] buf, int off, int len)
        throws IOException
    {
        int count = 0;
        while (count < len) {
            int offset = 0;
            // The retry count restarts for each chunk, so one read may fail five times and be
            // tried a sixth time before the exception is rethrown.
            int trys = 0;
            while (true) {
                try {
                    offset = in.read(buf, off + count, len - count);
                } catch (IOException iex) {
                    // retry up to 5 times before giving up
                    if (trys++ < 5)
                        continue;
                    else
                        throw iex;
                }
                break;
            }
            if (offset >= 0)
                count += offset;
            else
                throw new IOException();
        }
    }

    void readHeader(InputStream in)
    throws IOException {
        int ch1 = 0;
        int ch2 = 0;
        int ch3 = 0;
        int ch4 = 0;
        readFully(in, data, 0, SSLHeaderLength);
        magic = new byte[4];
        System.arraycopy(data, 0, magic, 0, 4);
        // payload size is stored big-endian in bytes 8..11
        ch1 =  (((data[8] << 24)) & 0xFF000000);
        ch2 =  (((data[9] << 16)) & 0x00FF0000);
        ch3 =  (((data[10] << 8)) & 0x0000FF00);
        ch4 =  (( data[11])       & 0x000000FF);
        // Version bytes are stored signed, and bytes 6 and 7 are skipped.
        major = data[4];
        minor = data[5];
        size = ch1 | ch2 | ch3 | ch4;
    }

    void setSize(int a) {
        size = a;
    }

    void writeHeader(OutputStream out) throws IOException {
        System.arraycopy(new byte[]{0x53, 0x53, 0x4c, 0x53}, 0, data, 0, 4);
        data[4] = SSLMajor;
        data[5] = SSLMinor;
        data[6] = 0;
        data[7] = 0;
        // The inverse of readHeader: >>> with the mask writes size 300 as 00 00 01 2C.
        data[8] = (byte) (size >>> 24 & 0xff);
        data[9] = (byte) (size >>> 16 & 0xff);
        data[10] = (byte) (size >>> 8 & 0xff);
        data[11] = (byte) (size & 0xff);
        out.write(data);
    }
}
