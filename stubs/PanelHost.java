/*
 * Example of another program that uses HyperTreePanel: it puts the panel in a window and prints
 * each "message" property change the panel fires.
 * Usage: java --limit-modules=java.desktop -cp target/classes PanelHost
 */
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PanelHost {
    public static Frame open(PropertyChangeListener listener) {
        HyperTreePanel panel = new HyperTreePanel();
        panel.addPropertyChangeListener(listener);
        Frame frame = new Frame("HyperTreePanel");
        frame.add("Center", panel);
        frame.setSize(400, 300);
        frame.setVisible(true);
        return frame;
    }

    public static void main(String[] args) {
        Frame frame = open(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if ("message".equals(event.getPropertyName()))
                    System.out.println("message: " + event.getNewValue());
            }
        });
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }
}
