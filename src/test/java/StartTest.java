import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** Starting the applet and the panel as users start them, in front of the licence check. */
public class StartTest {
    static List<String> painted(STApplet applet) {
        List<String> strings = new ArrayList<String>();
        BufferedImage image = new BufferedImage(applet.getWidth(), applet.getHeight(), BufferedImage.TYPE_INT_RGB);
        applet.paint(new EngineTest.RecordingGraphics(image.createGraphics(), strings));
        return strings;
    }

    static STApplet start(File folder) throws Exception {
        AppletHost host = new AppletHost(folder, AppletHost.readParameters(folder, new String[] {"dataset=data.stz"}));
        EventQueue.invokeAndWait(host::open);
        EventQueue.invokeAndWait(host::close);
        return (STApplet) host.applet;
    }

    @Test
    public void appletShowsTheLicenceMessage() throws Exception {
        File folder = Files.createTempDirectory("site").toFile();
        STApplet applet = start(folder);
        assertNull(applet.treePanel);
        assertEquals(Collections.singletonList("Invalid or missing License file, please contact Acme Vendor Ltd."), painted(applet));

        Files.write(new File(folder, "startree30license.txt").toPath(), "Someone\n100\nABCDEFGHIJKLMNOPQ\n1/1/2099\nlocalhost\n".getBytes());
        applet = start(folder);
        assertNull(applet.treePanel);
        assertEquals(Collections.singletonList("Invalid license: licensee name is invalid. Please contact Example Corp."), painted(applet));
    }

    @Test
    public void panelReportsTheLicenceMessage() throws Exception {
        List<Object> messages = Collections.synchronizedList(new ArrayList<Object>());
        Frame[] frame = new Frame[1];
        EventQueue.invokeAndWait(() -> frame[0] = PanelHost.open(event -> {
            if ("message".equals(event.getPropertyName())) messages.add(event.getNewValue());
        }));
        EventQueue.invokeAndWait(frame[0]::dispose);
        assertEquals(Collections.singletonList("TreeException: Missing or malformed license information."), messages);
    }
}
