package talletix;

import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An input stream that can push back a byte it has read.
 */
public class MyPushbackInputStream extends PushbackInputStream {
    public MyPushbackInputStream(InputStream in) {
       super(in);
    }
}
