/**
 * ViewListener defines an event-listener interface for views.
 */
public interface ViewListener {
    public void showMessage(String newLabel);
    public void onNodeSelected(Object data);
    /**
     * Answers whether the given data may be selected.
     */
    public boolean canSelect(Object data);
    public void onNodeChanged(Object data);
    public void repaintView();
}
