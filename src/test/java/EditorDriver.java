import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/**
 * Drives the one editor of the test run through its own menu items and widgets, as a user would,
 * and answers the file choosers and message panes it opens.
 */
public class EditorDriver {
    static Program program;
    static File dir;

    /** Starts the editor once per test run (its widgets are static) and opens a fresh image. */
    static void start() throws Exception {
	if (program == null) {
	    dir = java.nio.file.Files.createTempDirectory("szerkeszto").toFile();
	    onEdt(() -> {
		program = new Program();
		program.setVisible(true);
	    });
	}
	openImage(testImage("kep.png"));
    }

    /** A 240x180 picture whose red channel is x and green channel is y. */
    static File testImage(String name) throws Exception {
	BufferedImage image = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
	for (int x = 0; x < 240; x++)
	    for (int y = 0; y < 180; y++)
		image.setRGB(x, y, (x << 16) | (y << 8) | 128);
	File file = new File(dir, name);
	ImageIO.write(image, "png", file);
	return file;
    }

    static void openImage(File file) throws Exception {
	CountDownLatch done = click(item("openMenuItem"));
	choose(file);
	await(done);
	Imagepanel panel = panel();
	onEdt(() -> panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight()));
    }

    interface EdtAction {
	void run() throws Exception;
    }

    static void onEdt(EdtAction action) throws Exception {
	Exception[] failure = new Exception[1];
	SwingUtilities.invokeAndWait(() -> {
	    try {
		action.run();
	    } catch (Exception e) {
		failure[0] = e;
	    }
	});
	if (failure[0] != null)
	    throw failure[0];
    }

    /** Clicks a button or menu item later on the event thread, so a modal dialog can be answered. */
    static CountDownLatch click(AbstractButton button) {
	return later(() -> button.doClick());
    }

    static CountDownLatch later(Runnable action) {
	CountDownLatch done = new CountDownLatch(1);
	SwingUtilities.invokeLater(() -> {
	    try {
		action.run();
	    } finally {
		done.countDown();
	    }
	});
	return done;
    }

    static void await(CountDownLatch done) throws Exception {
	if (!done.await(20, TimeUnit.SECONDS))
	    throw new AssertionError("the editor did not finish the action");
	onEdt(() -> {
	});
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(java.awt.Container root, Class<T> type) {
	for (Component c : root.getComponents()) {
	    if (type.isInstance(c) && c.isShowing())
		return (T) c;
	    if (c instanceof java.awt.Container) {
		T found = find((java.awt.Container) c, type);
		if (found != null)
		    return found;
	    }
	}
	return null;
    }

    static <T extends Component> T waitFor(Class<T> type) throws Exception {
	for (int i = 0; i < 200; i++) {
	    for (Window w : Window.getWindows()) {
		T found = w.isShowing() ? find(w, type) : null;
		if (found != null)
		    return found;
	    }
	    Thread.sleep(50);
	}
	throw new AssertionError("no " + type.getSimpleName() + " appeared");
    }

    static void choose(File file) throws Exception {
	JFileChooser chooser = waitFor(JFileChooser.class);
	onEdt(() -> {
	    chooser.setSelectedFile(file);
	    chooser.approveSelection();
	});
    }

    /** Answers the shown option pane with its option of the given index; returns its message. */
    static String answer(int option) throws Exception {
	JOptionPane pane = waitFor(JOptionPane.class);
	Object[] options = pane.getOptions();
	onEdt(() -> pane.setValue(options == null ? Integer.valueOf(option) : options[option]));
	return String.valueOf(pane.getMessage());
    }

    static Object get(Object target, String name) throws Exception {
	Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
	Field field = type.getDeclaredField(name);
	field.setAccessible(true);
	return field.get(target instanceof Class ? null : target);
    }

    static AbstractButton item(String name) throws Exception {
	return (AbstractButton) get(program, name);
    }

    static JSlider slider(String name) throws Exception {
	return (JSlider) get(Program.class, name);
    }

    static Imagepanel panel() throws Exception {
	return (Imagepanel) get(program, "jPanel");
    }

    /** The panel's grid points, held statically by Imagepanel. */
    static Container data() throws Exception {
	return (Container) get(Imagepanel.class, "data");
    }

    static MyPoint point(int id) throws Exception {
	return data().getP(id);
    }

    /** Panel coordinates of a grid point, as the last paint placed the image. */
    static int[] screen(MyPoint p) throws Exception {
	Imagepanel panel = panel();
	return new int[] { p.getX() + (Integer) get(panel, "imgX"), p.getY() + (Integer) get(panel, "imgY") };
    }

    /** Presses the left button on a grid point, drags it by (dx, dy) in steps and releases it. */
    static void drag(MyPoint p, int dx, int dy, int steps) throws Exception {
	int[] at = screen(p);
	mouse(MouseEvent.MOUSE_PRESSED, at[0], at[1], MouseEvent.BUTTON1);
	for (int i = 1; i <= steps; i++)
	    mouse(MouseEvent.MOUSE_DRAGGED, at[0] + dx * i / steps, at[1] + dy * i / steps, MouseEvent.NOBUTTON);
	mouse(MouseEvent.MOUSE_RELEASED, at[0] + dx, at[1] + dy, MouseEvent.BUTTON1);
    }

    static void rightClick(MyPoint p) throws Exception {
	int[] at = screen(p);
	mouse(MouseEvent.MOUSE_CLICKED, at[0], at[1], MouseEvent.BUTTON3);
    }

    static void mouse(int id, int x, int y, int button) throws Exception {
	Imagepanel panel = panel();
	int mask = button == MouseEvent.BUTTON3 ? MouseEvent.BUTTON3_DOWN_MASK : MouseEvent.BUTTON1_DOWN_MASK;
	onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), mask, x, y, 1, false, button)));
	// Lets the repaint that the editor asked for run, as it does between a user's mouse moves.
	onEdt(() -> panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight()));
    }

    /** Presses and releases a button with the mouse, for the buttons that act on mouse events. */
    static void press(JComponent button) throws Exception {
	for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
	    onEdt(() -> button.dispatchEvent(new MouseEvent(button, id, System.currentTimeMillis(),
		    id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
    }

    /** The editor's own mouse listeners on the grid size slider, without the slider's look and feel. */
    static MouseListener gridSliderListener() throws Exception {
	for (MouseListener l : slider("gridSize").getMouseListeners())
	    if (l.getClass().getName().startsWith("Program$"))
		return l;
	throw new AssertionError("the grid size slider has no listener of the editor");
    }

    static BufferedImage copy(BufferedImage image) {
	BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
	copy.getGraphics().drawImage(image, 0, 0, null);
	return copy;
    }

    static int differingPixels(BufferedImage a, BufferedImage b) {
	int count = 0;
	for (int x = 0; x < a.getWidth(); x++)
	    for (int y = 0; y < a.getHeight(); y++)
		if (a.getRGB(x, y) != b.getRGB(x, y))
		    count++;
	return count;
    }
}
