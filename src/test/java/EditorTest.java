/*
 * Tests the grid-warp editor end to end by driving the one shared Program through its menus,
 * sliders, combo boxes and mouse events, and by reading its private fields reflectively. Before
 * each test the generated 240x180 image is reopened, and its red is x and green is y, so a warped
 * pixel's colour tells which original pixel it came from. The editor outlives every test, so tests
 * that change menu choices or combo boxes set them back at the end. Modal dialogs are answered
 * from the test thread while the click that opened them waits on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/**
 * The grid-warp editor's jobs, each through the one running editor's own menus and widgets.
 */
public class EditorTest extends EditorDriver {

    /** Grid point in row 6, column 9 of the 20 points a row: (117, 78) on the 13 pixel grid. */
    static final int P = 6 * 20 + 9;

    /**
     * The first call builds and shows the editor; every call reopens the test image, so P starts
     * at (117, 78).
     */
    @Before
    public void openFreshImage() throws Exception {
	start();
    }

    /**
     * The panel's private img, the picture that drags change.
     */
    BufferedImage image() throws Exception {
	return (BufferedImage) get(panel(), "img");
    }

    /**
     * The panel's private originalimg, which a drag alone is expected to leave as it was.
     */
    BufferedImage original() throws Exception {
	return (BufferedImage) get(panel(), "originalimg");
    }

    @Test
    public void openedImageIsCentredUnderItsGridWithTheCurrentPointInRed() throws Exception {
	Imagepanel panel = panel();
	assertEquals(240, image().getWidth());
	assertEquals(13, point(1).getX() - point(0).getX());
	assertEquals(13, point(20).getY() - point(0).getY());
	// The image is expected centred in the panel's parent: imgX is half the width left over beside
	// the 240 pixels.
	assertEquals((panel.getParent().getWidth() - 240) / 2, get(panel, "imgX"));
	assertEquals((panel.getParent().getHeight() - 180) / 2, get(panel, "imgY"));
	JSlider grid = slider("gridSize");
	assertEquals(13, grid.getValue());
	assertEquals(40, grid.getMaximum());
	assertEquals(34, slider("linearSize").getMinimum());
	assertEquals(96, slider("linearSize").getMaximum());
	assertEquals(40, slider("gaussSize").getMaximum());

	// Paints into an offscreen image of the panel's size, so colours can be read at the panel
	// coordinates screen() gives.
	BufferedImage shown = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
	onEdt(() -> panel.paint(shown.getGraphics()));
	MyPoint current = data().getP((Integer) get(Imagepanel.class, "gridPoint"));
	int[] at = screen(current);
	assertEquals(Color.RED.getRGB(), shown.getRGB(at[0], at[1]));
	// Point 21 is row 1, column 1, at (13, 13); the pixel 5 to its right is expected pure blue.
	assertEquals(new Color(0, 0, 255).getRGB(), shown.getRGB(screen(point(21))[0] + 5, screen(point(21))[1]));
    }

    @Test
    public void draggingAPointWarpsTheImageAroundIt() throws Exception {
	BufferedImage before = copy(image());
	// The drag steps land at +2, +4, +6 and +8 in x, which takes P from (117, 78) to (125, 83).
	drag(point(P), 8, 5, 4);

	assertEquals(125, point(P).getX());
	assertEquals(83, point(P).getY());
	// Each pixel now holds the original pixel that Jordan maps it back to: near the moved point,
	// the one near its old place (red is x, green is y in the test image).
	Color moved = new Color(image().getRGB(127, 85));
	// Pixel (127, 85) is 2 right of and 2 below the moved point, so it should show about (119,
	// 80), which is the same offset from P's old place.
	assertEquals(119, moved.getRed(), 1);
	assertEquals(80, moved.getGreen(), 1);
	assertEquals(before.getRGB(5, 5), image().getRGB(5, 5));
	assertEquals(0, differingPixels(before, original()));
    }

    @Test
    public void moveTypeAndItsSlidersSetHowFarADragReaches() throws Exception {
	// Linear move type, with a reach of 34 pixels.
	onEdt(() -> item("linearOptionItem").doClick());
	onEdt(() -> slider("linearSize").setValue(34));
	drag(point(P), 6, 0, 3);
	// P moves 6 to the right. P+2 starts at 143, 26 away, and moves 1; P+3 starts at 156, 39 away
	// and beyond 34, so it stays.
	assertEquals(144, point(P + 2).getX());
	assertEquals(156, point(P + 3).getX());

	start();
	onEdt(() -> item("gaussOptionItem").doClick());
	onEdt(() -> slider("gaussSize").setValue(40));
	drag(point(P), 6, 0, 3);
	// At sigma 40, P+3 is expected to move 4, even though it is 39 pixels away.
	assertEquals(160, point(P + 3).getX());

	start();
	onEdt(() -> slider("gaussSize").setValue(10));
	drag(point(P), 6, 0, 3);
	assertEquals(156, point(P + 3).getX());
	// The multiplier widens the reach to Szigma times it: 30 misses the point 39 pixels away, 40 not.
	java.util.List<?> reached = (java.util.List<?>) get(Container.class, "np");
	assertFalse(reached.contains(point(P + 3)));
	onEdt(() -> ((JComboBox<?>) get(Program.class, "szigmaMulValue")).setSelectedItem(4));
	// A press and release in place, with no drag between them, is expected to recompute np with
	// multiplier 4.
	mouse(java.awt.event.MouseEvent.MOUSE_PRESSED, screen(point(P))[0], screen(point(P))[1], 1);
	mouse(java.awt.event.MouseEvent.MOUSE_RELEASED, screen(point(P))[0], screen(point(P))[1], 1);
	assertTrue(reached.contains(point(P + 3)));
	// Sets the multiplier back to 3, because the combo box outlives the test.
	onEdt(() -> ((JComboBox<?>) get(Program.class, "szigmaMulValue")).setSelectedItem(3));
    }

    @Test
    public void rightClickTogglesALockPointThatHoldsItsNeighbourhood() throws Exception {
	Imagepanel panel = panel();
	// P+1 is at (130, 78), 13 to the right of P.
	rightClick(point(P + 1));
	assertEquals(1, data().lockSize());
	BufferedImage shown = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
	onEdt(() -> panel.paint(shown.getGraphics()));
	int[] at = screen(point(P + 1));
	// A locked point is expected to be drawn cyan 5 pixels right of its centre.
	assertEquals(Color.CYAN.getRGB(), shown.getRGB(at[0] + 5, at[1]));

	drag(point(P), 0, 6, 3);
	assertEquals(84, point(P).getY());
	// Unlocked, the Gauss drag would take both 5 pixels down; the lock holds itself and pulls
	// its neighbour above back to 3.
	assertEquals(78, point(P + 1).getY());
	assertEquals(68, point(P + 1 - 20).getY());

	// A second right click on the same point removes the lock, so later tests start without it.
	rightClick(point(P + 1));
	assertEquals(0, data().lockSize());
    }

    @Test
    public void savedStateBecomesTheOriginalAndBaseStateResetsTheGrid() throws Exception {
	BufferedImage file = copy(image());
	drag(point(P), 8, 5, 4);
	// These buttons react to mouse events rather than to doClick, so press sends a real press and
	// release.
	press((JComponent) get(program, "baseState"));
	BufferedImage committed = copy(image());
	// After baseState the warped picture is expected to be the new originalimg and to differ from
	// the image as it was loaded.
	assertEquals(0, differingPixels(committed, original()));
	assertTrue(differingPixels(committed, file) > 0);

	drag(point(P), -6, 0, 3);
	// applyButton is expected to put P back at (117, 78) and to show the committed picture, which
	// undoes the -6 drag.
	press((JComponent) get(program, "applyButton"));
	assertEquals(117, point(P).getX());
	assertEquals(78, point(P).getY());
	assertEquals(0, differingPixels(committed, image()));
    }

    @Test
    public void gridOptionsAndGridSizeWithItsSaveQuestion() throws Exception {
	Imagepanel panel = panel();
	// showOption2 hides the grid and gridPointOut hides its points; index 3 of gridColor and index
	// 1 of gridPointColor select the colours checked below.
	onEdt(() -> item("showOption2").doClick());
	assertEquals(false, get(panel, "isShow"));
	onEdt(() -> item("gridPointOut").doClick());
	assertEquals(false, get(panel, "showGridPoint"));
	onEdt(() -> ((JComboBox<?>) get(Program.class, "gridColor")).setSelectedIndex(3));
	assertEquals(new Color(0, 170, 0), get(panel, "color"));
	onEdt(() -> ((JComboBox<?>) get(Program.class, "gridPointColor")).setSelectedIndex(1));
	assertEquals(Color.WHITE, get(panel, "gridPointColor"));
	// Turns the display back on and selects gridColor 0 and gridPointColor 4 for the later tests.
	onEdt(() -> {
	    item("showOption1").doClick();
	    item("gridPointIn").doClick();
	    ((JComboBox<?>) get(Program.class, "gridColor")).setSelectedIndex(0);
	    ((JComboBox<?>) get(Program.class, "gridPointColor")).setSelectedIndex(4);
	});
	assertEquals(true, get(panel, "isShow"));
	assertEquals(true, get(panel, "showGridPoint"));

	JSlider grid = slider("gridSize");
	java.awt.event.MouseEvent event = new java.awt.event.MouseEvent(grid, 0, 0, 0, 0, 0, 1, false);
	// Only the editor's listener is called, which starts a slider drag without the slider's look
	// and feel taking part.
	onEdt(() -> gridSliderListener().mousePressed(event));
	onEdt(() -> grid.setValue(20));
	// While the press is held, the value 20 is expected to rebuild the grid at once, putting point
	// 1 at x 20.
	assertEquals(20, point(1).getX());
	// The release runs later on the event thread because it opens a modal question that this
	// thread has to answer.
	CountDownLatch done = later(() -> {
	    try {
		gridSliderListener().mouseReleased(event);
	    } catch (Exception e) {
		throw new IllegalStateException(e);
	    }
	});
	// The third option is chosen, after which slider and grid are both expected back at 13.
	assertEquals("Szeretnéd menteni a aktuális állapotot?", answer(2));
	await(done);
	assertEquals(13, grid.getValue());
	assertEquals(13, point(1).getX());
    }

    @Test
    public void saveWritesTheShownImageAsJpeg() throws Exception {
	drag(point(P), 8, 5, 4);
	File saved = new File(dir, "mentett.jpg");
	// Saving opens a modal file chooser, so the item is clicked later and the chooser is answered
	// from here.
	CountDownLatch done = click(item("saveMenuItem"));
	choose(saved);
	await(done);
	try (FileInputStream in = new FileInputStream(saved)) {
	    // 0xFF 0xD8 is the JPEG start-of-image marker.
	    assertEquals(0xFF, in.read());
	    assertEquals(0xD8, in.read());
	}
	BufferedImage read = ImageIO.read(saved);
	assertEquals(240, read.getWidth());
	Color moved = new Color(read.getRGB(127, 85));
	// The tolerance is 4 rather than 1 because JPEG is lossy.
	assertEquals(119, moved.getRed(), 4);
    }

    @Test
    public void projectRoundTripBringsBackTheWarpedGridOverAnotherGridSize() throws Exception {
	drag(point(P), 8, 5, 4);
	int count = data().getPSize();
	int[][] positions = new int[count][];
	for (int i = 0; i < count; i++)
	    positions[i] = new int[] { point(i).getX(), point(i).getY() };
	BufferedImage warped = copy(image());
	// Non-default move type and grid display are set before saving, so the load can be seen to
	// restore them.
	onEdt(() -> {
	    item("linearOptionItem").doClick();
	    item("showOption2").doClick();
	});
	File project = new File(dir, "projekt.prj");
	CountDownLatch done = click(item("saveProjectItem"));
	choose(project);
	assertEquals("A projekt mentése sikeres", answer(0));
	await(done);

	// Changes everything the project holds; grid size 20 rebuilds the grid with a different point
	// count.
	onEdt(() -> {
	    item("gaussOptionItem").doClick();
	    item("showOption1").doClick();
	    slider("gridSize").setValue(20);
	});
	assertNotEquals(count, data().getPSize());
	done = click(item("openProjectItem"));
	choose(project);
	assertEquals("A projekt betöltése sikeres", answer(0));
	await(done);

	// Loading is expected to restore grid size 13, every warped point, the picture and both menu
	// choices.
	assertEquals(13, slider("gridSize").getValue());
	assertEquals(count, data().getPSize());
	for (int i = 0; i < count; i++) {
	    assertEquals("x of point " + i, positions[i][0], point(i).getX());
	    assertEquals("y of point " + i, positions[i][1], point(i).getY());
	}
	assertEquals(0, differingPixels(warped, image()));
	assertTrue(item("linearOptionItem").isSelected());
	assertTrue(item("showOption2").isSelected());
	assertEquals(true, get(panel(), "oblinear"));
	assertEquals(false, get(panel(), "isShow"));
	// Puts the shared menu choices back for later tests.
	onEdt(() -> {
	    item("gaussOptionItem").doClick();
	    item("showOption1").doClick();
	});
	// A further drag of 2 takes P from its loaded 125 to 127, so the loaded grid can still be
	// edited.
	drag(point(P), 2, 0, 1);
	assertEquals(127, point(P).getX());
    }

    @Test
    public void aFileThatIsNotAProjectOrNotAnImageGivesTheFailureMessage() throws Exception {
	File bad = new File(dir, "rossz.prj");
	try (PrintWriter out = new PrintWriter(bad)) {
	    out.println("ez nem projekt");
	}
	CountDownLatch done = click(item("openProjectItem"));
	choose(bad);
	assertEquals("Sikertelen a projekt betöltése", answer(0));
	await(done);
	// A width of 240 shows the previous image stayed open after the failed load.
	assertEquals(240, image().getWidth());

	// The name passes the open filter, but ImageIO cannot read the content.
	File notImage = new File(dir, "nem.png");
	try (PrintWriter out = new PrintWriter(notImage)) {
	    out.println("ez nem kep");
	}
	done = click(item("openMenuItem"));
	choose(notImage);
	assertEquals("Hiba a fájl olvasásakor", answer(0));
	await(done);
	assertEquals(240, image().getWidth());
    }

    @Test
    public void anImageReadWithACustomTypeOpensAndWarps() throws Exception {
	// Grey with alpha: ImageIO reads such a PNG back with a custom type.
	ColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
		Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
	// Grey value 2x at full alpha, in a 120x90 picture.
	WritableRaster raster = model.createCompatibleWritableRaster(120, 90);
	for (int x = 0; x < 120; x++)
	    for (int y = 0; y < 90; y++)
		raster.setPixel(x, y, new int[] { 2 * x, 255 });
	File file = new File(dir, "szurke.png");
	ImageIO.write(new BufferedImage(model, raster, false, null), "png", file);
	openImage(file);
	assertEquals(120, image().getWidth());
	// The last grid point is expected on the right edge, at x 120.
	assertEquals(120, point(data().getPSize() - 1).getX());
	BufferedImage before = copy(image());
	// Row 3, column 3 of the 13 points a row on the 10 pixel grid (the grid size slider's
	// minimum): (30, 30).
	drag(point(3 * 13 + 3), 3, 2, 1);
	assertEquals(33, point(3 * 13 + 3).getX());
	assertTrue(differingPixels(before, image()) > 0);
    }

    /**
     * The settings dialog is not modal, so doClick returns and the dialog is polled for, 200 times
     * at 50 ms.
     */
    Settings openSettings() throws Exception {
	onEdt(() -> item("SettingsMenuItem").doClick());
	for (int i = 0; i < 200 && find(Settings.class) == null; i++)
	    Thread.sleep(50);
	return find(Settings.class);
    }

    /**
     * Searches the top-level windows, since the dialog is one of them, and returns null when none
     * is showing.
     */
    static Settings find(Class<Settings> type) {
	for (java.awt.Window w : java.awt.Window.getWindows())
	    if (type.isInstance(w) && w.isShowing())
		return type.cast(w);
	return null;
    }

    @Test
    public void settingsDialogSetsTheSliderBounds() throws Exception {
	Settings dialog = openSettings();
	JTextField[] fields = (JTextField[]) get(dialog, "fields");
	// The fields come in min/max pairs for grid size, distance and sigma; the empty linear minimum
	// and sigma maximum should keep 34 and 40.
	String[] texts = { "5", "60", "", "150", "8", "" };
	onEdt(() -> {
	    for (int i = 0; i < 6; i++)
		fields[i].setText(texts[i]);
	    // OK is the dialog's only button.
	    find(dialog, JButton.class).doClick();
	});
	assertFalse(dialog.isShowing());
	assertEquals(5, slider("gridSize").getMinimum());
	assertEquals(60, slider("gridSize").getMaximum());
	assertEquals(34, slider("linearSize").getMinimum());
	assertEquals(150, slider("linearSize").getMaximum());
	assertEquals(8, slider("gaussSize").getMinimum());
	assertEquals(40, slider("gaussSize").getMaximum());
    }

    @Test
    public void settingsWithTextThatIsNotAWholeNumberApplyNothing() throws Exception {
	Settings dialog = openSettings();
	JTextField[] fields = (JTextField[]) get(dialog, "fields");
	onEdt(() -> {
	    fields[1].setText("70");
	    // "1x" is not a whole number, so no bound should change, not even the valid 70.
	    fields[3].setText("1x");
	});
	// Clicked later because the error message is modal and is answered from here.
	CountDownLatch done = click(find(dialog, JButton.class));
	assertEquals("A határok csak egész számok lehetnek!", answer(0));
	await(done);
	assertTrue(dialog.isShowing());
	assertEquals(40, slider("gridSize").getMaximum());
	assertEquals(96, slider("linearSize").getMaximum());
	// A failed apply leaves the dialog open, so it is closed here.
	onEdt(() -> dialog.dispose());
    }

    @Test
    public void aCornerPointIsDraggedInsideTheImage() throws Exception {
	int last = data().getPSize() - 1;
	// The last point is the bottom-right corner at (240, 180), and moving it inward by (-5, -4) is
	// accepted.
	drag(point(last), -5, -4, 1);
	assertEquals(235, point(last).getX());
	assertEquals(176, point(last).getY());
    }

    @Test
    public void aMoveThatFoldsTheGridOrLeavesTheImageIsRefused() throws Exception {
	BufferedImage before = copy(image());
	// Moving P 30 to the right, to x 147, would carry it past its neighbours at 130 and 143.
	drag(point(P), 30, 0, 1);
	assertEquals(117, point(P).getX());
	// Point 6 * 20 is on the left edge at x 0, so a further 5 to the left leaves the image.
	drag(point(6 * 20), -5, 0, 1);
	assertEquals(0, point(6 * 20).getX());
	assertEquals(0, differingPixels(before, image()));
    }
}
