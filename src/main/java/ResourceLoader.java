/*
 * Loads a DataModel from a URL, given one extra object argument.
 */
import java.io.IOException;
import java.net.URL;

public interface ResourceLoader
{

    public abstract DataModel load(URL url, Object obj)
        throws IOException;
}
