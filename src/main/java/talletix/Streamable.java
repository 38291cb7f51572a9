package talletix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An object that reads and writes its own binary form.
 */
public interface Streamable {
    public void input(InputStream s) throws IOException;

    public void output(OutputStream s) throws IOException;

    public int length();
}
