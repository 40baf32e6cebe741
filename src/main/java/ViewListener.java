/**
 * ViewListener defines an event-listener interface for views.
 */
public interface ViewListener {
    public void setLabel(String newLabel);
    public void add(Object data);
    public boolean contains(Object data);
    public void remove(Object data);
    public void clear();
}
