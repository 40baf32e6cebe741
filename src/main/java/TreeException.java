/**
 * Exception type extending Throwable directly, with or without a message.
 */
public class TreeException extends Throwable {

    public TreeException(String msg) {
	super(msg);
    }
    public TreeException() { super();}
}
