/*
 * Runs the project's ImageJ plugins (Draw_Grid, NonLinear_Transforms,
 * Area_Preserving_Transformations, Point_Based_Error_Analysis) through ImageJ itself on small
 * synthetic images and checks their result windows pixel by pixel, or the error text they leave
 * behind. Each test builds and shows its inputs with gray, so the plugins find them through
 * WindowManager by title. The plugin is started with IJ.runPlugIn, through runWithOptions when its
 * dialog must be answered by macro options, or through the plugin's own frame on the event thread.
 * Errors are read with IJ.getErrorMessage, and the @After method closes every image and plugin
 * frame so the next test starts with an empty WindowManager.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.function.IntBinaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import ij.IJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.NewImage;
import ij.gui.PointRoi;

/**
 * The four ImageJ plugins, run by the real ImageJ as its Plugins menu runs them, on images made
 * and shown here. With no ImageJ main window, ImageJ writes an error to the console and keeps it
 * for IJ.getErrorMessage instead of showing a modal dialog.
 */
public class PluginTest {

    @Before
    public void noErrorYet() {
	// The returned message is dropped on purpose, so a message left over from an earlier test is
	// consumed here and later reads in this test see only what this test caused.
	IJ.getErrorMessage();
    }

    @After
    public void closeEverything() throws Exception {
	// getIDList gives null when no image is open, which the loop condition covers.
	int[] ids = WindowManager.getIDList();
	for (int i = 0; ids != null && i < ids.length; i++) {
	    ImagePlus image = WindowManager.getImage(ids[i]);
	    // Clearing changes lets close() proceed without asking whether to save a modified image.
	    image.changes = false;
	    image.close();
	}
	// Disposal runs on the event thread, and invokeAndWait blocks until it is done, so no frame is
	// still around when the next test starts; "Sigma" is the per-point sigma window that the rigid
	// analysis opens.
	for (Frame frame : Frame.getFrames())
	    if (frame instanceof ij.plugin.frame.PlugInFrame || frame.getTitle().equals("Sigma"))
		EventQueue.invokeAndWait(frame::dispose);
    }

    /**
     * Builds an 8-bit image filled from value(x, y), then shows it so it is registered with
     * WindowManager and plugins can select it by title.
     */
    static ImagePlus gray(String title, int width, int height, IntBinaryOperator value) {
	ImagePlus image = NewImage.createByteImage(title, width, height, 1, NewImage.FILL_BLACK);
	for (int x = 0; x < width; x++)
	    for (int y = 0; y < height; y++)
		image.getProcessor().set(x, y, value.applyAsInt(x, y));
	image.show();
	return image;
    }

    static int pattern(int x, int y) {
	// Values stay in 1..250, so an output pixel of 0 means it was not reached and 255 cannot be
	// mistaken for input; for example pattern(3, 2) = 1 + (21 + 26) % 250 = 48.
	return 1 + (x * 7 + y * 13) % 250;
    }

    /** Runs a plugin on a thread of the kind ImageJ gives a macro, which answers its dialogs. */
    static void runWithOptions(String className, String options) throws Exception {
	// ImageJ hands Macro options to a plugin only on threads whose name starts with "Run$_", so
	// the plugin's dialogs are answered from options instead of waiting for a user.
	Thread run = new Thread(() -> {
	    Macro.setOptions(options);
	    IJ.runPlugIn(className, "");
	    // Options are cleared afterwards so a later run on this thread does not reuse them.
	    Macro.setOptions(null);
	}, "Run$_" + className);
	run.start();
	// Waits at most two minutes; if the plugin has not finished by then, the test simply goes on
	// and its asserts fail.
	run.join(120000);
    }

    @Test
    public void drawGridDrawsWhiteLinesEvery16PixelsAndOnTheLastRowAndColumn() {
	ImagePlus input = gray("bemenet", 40, 35, PluginTest::pattern);
	IJ.runPlugIn(input, "Draw_Grid", "");
	ImagePlus result = WindowManager.getImage("GridResult");
	assertEquals(40, result.getWidth());
	assertEquals(35, result.getHeight());
	for (int x = 0; x < 40; x++)
	    for (int y = 0; y < 35; y++) {
		// For 40 by 35 the white columns are 0, 16, 32 and 39 and the white rows 0, 16, 32 and 34;
		// every other pixel must be copied unchanged.
		boolean line = x % 16 == 0 || y % 16 == 0 || x == 39 || y == 34;
		assertEquals(x + "," + y, line ? 255 : pattern(x, y), result.getProcessor().get(x, y));
	    }
	result.close();

	ImagePlus color = NewImage.createRGBImage("szines", 40, 35, 1, NewImage.FILL_WHITE);
	color.show();
	IJ.runPlugIn(color, "Draw_Grid", "");
	// An RGB input must be refused with an error and must not produce a result window.
	assertTrue(IJ.getErrorMessage().contains("8-bit grayscale"));
	assertNull(WindowManager.getImage("GridResult"));
    }

    /**
     * Six reference landmarks, enough for the quadratic fit; tests pass a count to PointRoi to use
     * only the first few.
     */
    static final int[] REF_X = { 10, 50, 30, 12, 55, 40 };
    static final int[] REF_Y = { 10, 8, 25, 40, 42, 15 };

    /**
     * Adds by to each of the first count values, giving landmarks displaced by a fixed offset.
     */
    static int[] shifted(int[] values, int by, int count) {
	int[] result = new int[count];
	for (int i = 0; i < count; i++)
	    result[i] = values[i] + by;
	return result;
    }

    @Test
    public void quadraticTransformPutsTheMovingImageOnTheReferenceGrid() throws Exception {
	ImagePlus ref = gray("ref", 64, 48, PluginTest::pattern);
	// The moving image is the reference moved right by 3 and down by 2, and its landmarks are
	// moved by the same amount below.
	ImagePlus mov = gray("mov", 64, 48, (x, y) -> x >= 3 && y >= 2 ? pattern(x - 3, y - 2) : 0);
	ref.setRoi(new PointRoi(REF_X, REF_Y, 6));
	mov.setRoi(new PointRoi(shifted(REF_X, 3, 6), shifted(REF_Y, 2, 6), 6));
	runWithOptions("NonLinear_Transforms",
		"referencia=ref mozgo=mov transzformacio=[Masodfoku polinom] merevsegi=0.01");
	ImagePlus result = WindowManager.getImage("Masodfoku polinom transzformacio eredmenye");
	assertEquals(64, result.getWidth());
	for (int x = 0; x < 64; x++)
	    for (int y = 0; y < 48; y++)
		assertEquals(x + "," + y, x < 61 && y < 46 ? pattern(x, y) : 0, result.getProcessor().get(x, y));
    }

    @Test
    public void thinPlateSplineGivesBackTheReferenceFromTheSamePoints() throws Exception {
	ImagePlus ref = gray("ref", 64, 48, PluginTest::pattern);
	// Identical images and identical landmarks mean the spline must be the identity and give back
	// the reference exactly.
	ImagePlus mov = gray("mov", 64, 48, PluginTest::pattern);
	ref.setRoi(new PointRoi(REF_X, REF_Y, 5));
	mov.setRoi(new PointRoi(REF_X, REF_Y, 5));
	runWithOptions("NonLinear_Transforms",
		"referencia=ref mozgo=mov transzformacio=[Vekony femlemez (TPS)] merevsegi=0.01");
	ImagePlus result = WindowManager.getImage("TPS transzformacio eredmenye");
	for (int x = 0; x < 64; x++)
	    for (int y = 0; y < 48; y++)
		assertEquals(x + "," + y, pattern(x, y), result.getProcessor().get(x, y));
    }

    void assertRefused(String messageStart, String options) throws Exception {
	runWithOptions("NonLinear_Transforms", options);
	String message = IJ.getErrorMessage();
	assertNotNull(messageStart, message);
	assertTrue(message, message.startsWith(messageStart));
	// Only the two input images may be open afterwards, so a refused run must not have left a
	// result window.
	assertEquals(options, 0, WindowManager.getImageCount() - 2);
    }

    @Test
    public void nonLinearTransformsRefusesWhatItCannotPair() throws Exception {
	ImagePlus ref = gray("ref", 64, 48, PluginTest::pattern);
	// With only one image open, the plugin refuses before any dialog is shown.
	runWithOptions("NonLinear_Transforms", "");
	assertEquals("Legalabb ket kep szukseges!", IJ.getErrorMessage());

	ImagePlus color = NewImage.createRGBImage("szines", 64, 48, 1, NewImage.FILL_WHITE);
	color.show();
	assertRefused("A referencia k", "referencia=szines mozgo=ref transzformacio=[Masodfoku polinom] merevsegi=0");
	color.close();

	ImagePlus mov = gray("mov", 64, 48, PluginTest::pattern);
	String options = "referencia=ref mozgo=mov transzformacio=[Vekony femlemez (TPS)] merevsegi=0.01";
	assertRefused("Pontkijel", options);
	// Four reference points against three moving points must fail the equal-count check.
	ref.setRoi(new PointRoi(REF_X, REF_Y, 4));
	mov.setRoi(new PointRoi(REF_X, REF_Y, 3));
	assertRefused("Egyez", options);
	ref.setRoi(new PointRoi(REF_X, REF_Y, 2));
	mov.setRoi(new PointRoi(REF_X, REF_Y, 2));
	assertRefused("Legal", options);
	// The quadratic fit has 6 coefficients and the cubic 10, so fewer pairs leave them open.
	ref.setRoi(new PointRoi(REF_X, REF_Y, 5));
	mov.setRoi(new PointRoi(REF_X, REF_Y, 5));
	assertRefused("Masodfoku polinomhoz legalabb 6",
		"referencia=ref mozgo=mov transzformacio=[Masodfoku polinom] merevsegi=0");
	ref.setRoi(new PointRoi(REF_X, REF_Y, 6));
	mov.setRoi(new PointRoi(REF_X, REF_Y, 6));
	assertRefused("Masodfoku polinomhoz legalabb 6",
		"referencia=ref mozgo=mov transzformacio=[Harmadfoku polinom] merevsegi=0");
    }

    /**
     * IJ.runPlugIn returns the plugin instance, which here is the frame the tests drive directly.
     */
    static Area_Preserving_Transformations areaFrame() {
	return (Area_Preserving_Transformations) IJ.runPlugIn("Area_Preserving_Transformations", "");
    }

    static void areaRun(Area_Preserving_Transformations frame, int mode, String a, boolean repair) throws Exception {
	areaRun(frame, mode, a, 0, repair);
    }

    /** Chooses a transform in the frame, fills its parameter panel's fields and presses OK. */
    static void areaRun(Area_Preserving_Transformations frame, int mode, String a, int axis, boolean repair)
	    throws Exception {
	Choice operations = (Choice) EditorDriver.get(frame, "cOperations");
	EventQueue.invokeAndWait(() -> {
	    try {
		// Choice.select made from code sends no ItemEvent, so the event is built and delivered by
		// hand to make the frame rebuild its parameter panel for the new mode.
		if (operations.getSelectedIndex() != mode) {
		    operations.select(mode);
		    frame.itemStateChanged(new ItemEvent(operations, ItemEvent.ITEM_STATE_CHANGED,
			    operations.getSelectedItem(), ItemEvent.SELECTED));
		}
		// Component 1 of the parameter panel is the text field for a, and for modes below 4
		// component 5 is the axis choice; mode 4 has no axis choice.
		Panel parameters = (Panel) EditorDriver.get(frame, "mainPanel");
		((TextField) parameters.getComponent(1)).setText(a);
		if (mode < 4)
		    ((Choice) parameters.getComponent(5)).select(axis);
		((Checkbox) EditorDriver.get(frame, "cbRepair")).setState(repair);
		frame.actionPerformed(new ActionEvent(EditorDriver.get(frame, "btnOk"), ActionEvent.ACTION_PERFORMED, "OK"));
	    } catch (Exception e) {
		// The Runnable cannot throw checked exceptions, so they are wrapped to surface through
		// invokeAndWait.
		throw new IllegalStateException(e);
	    }
	});
    }

    @Test
    public void areaPreservingShearAndVortexShowTheirResultAndCloseTheFrame() throws Exception {
	gray("forras", 30, 20, PluginTest::pattern);
	Area_Preserving_Transformations frame = areaFrame();
	assertTrue(frame.isShowing());
	areaRun(frame, 0, "1", false);
	// A successful run closes the frame.
	assertFalse(frame.isShowing());
	ImagePlus sheared = WindowManager.getImage("Eredmény");
	// With a = 1 each row y moves right by y, so the width grows by the height minus one: 30 + 20
	// - 1 = 49, and output (x, y) holds input (x - y, y).
	assertEquals(49, sheared.getWidth());
	assertEquals(20, sheared.getHeight());
	for (int x = 0; x < 49; x++)
	    for (int y = 0; y < 20; y++)
		assertEquals(x + "," + y, x >= y && x - y < 30 ? pattern(x - y, y) : 0, sheared.getProcessor().get(x, y));
	sheared.close();

	frame = areaFrame();
	// Mode 4 with a = 0 must leave every pixel where it was.
	areaRun(frame, 4, "0", true);
	ImagePlus turned = WindowManager.getImage("Eredmény");
	assertEquals(30, turned.getWidth());
	for (int x = 0; x < 30; x++)
	    for (int y = 0; y < 20; y++)
		assertEquals(pattern(x, y), turned.getProcessor().get(x, y));
    }

    /** The pixels that the transform along the given axis reaches, with the result's size. */
    static boolean[][] areaReached(ImagePlus input, int mode, int axis) throws Exception {
	// Because pattern never yields 0, any nonzero output pixel marks a position the transform
	// reached.
	areaRun(areaFrame(), mode, "0.5", axis, false);
	ImagePlus result = WindowManager.getImage("Eredmény");
	boolean[][] reached = new boolean[result.getWidth()][result.getHeight()];
	for (int x = 0; x < result.getWidth(); x++)
	    for (int y = 0; y < result.getHeight(); y++)
		reached[x][y] = result.getProcessor().get(x, y) != 0;
	// Both images are closed so the next call finds only its own input and a fresh result under
	// the same title.
	result.close();
	input.close();
	return reached;
    }

    @Test
    public void elongationAndOffsetAlongYAreTheirTransposeAlongX() throws Exception {
	for (int mode : new int[] { 1, 2 }) {
	    // The second input is the first transposed, so running along Y on the wide image and along
	    // X on the tall one must give reach masks that are transposes of each other.
	    boolean[][] alongY = areaReached(gray("szeles", 30, 20, PluginTest::pattern), mode, 1);
	    boolean[][] alongX = areaReached(gray("magas", 20, 30, (x, y) -> pattern(y, x)), mode, 0);
	    assertEquals(alongX[0].length, alongY.length);
	    assertEquals(alongX.length, alongY[0].length);
	    for (int x = 0; x < alongY.length; x++)
		for (int y = 0; y < alongY[0].length; y++)
		    assertEquals(mode + ": " + x + "," + y, alongX[y][x], alongY[x][y]);
	}
    }

    @Test
    public void areaPreservingRefusesBadParametersAndKeepsTheFrameOpen() throws Exception {
	// Opening the frame with no image open is refused.
	areaFrame();
	assertEquals("Legalább egy bemeneti kép szükséges!", IJ.getErrorMessage());

	gray("forras", 30, 20, PluginTest::pattern);
	Area_Preserving_Transformations frame = areaFrame();
	// Each refused run below must keep the frame open and produce no result.
	areaRun(frame, 1, "0", true);
	assertTrue(IJ.getErrorMessage().contains("Az a: paraméter nem lehet 0 vagy 0 közeli."));
	areaRun(frame, 2, "-1", true);
	assertTrue(IJ.getErrorMessage().contains("nem teljesíti a megadott feltételeket"));
	areaRun(frame, 2, "2", true);
	assertTrue(IJ.getErrorMessage().contains("nem teljesíti a megadott feltételeket"));
	areaRun(frame, 0, "egy", true);
	// Non-numeric input reaches the error message as a NumberFormatException.
	assertTrue(IJ.getErrorMessage().contains("NumberFormatException"));
	assertTrue(frame.isShowing());
	assertNull(WindowManager.getImage("Eredmény"));
    }

    static Point_Based_Error_Analysis errorFrame(int[] x, int[] y) {
	ImagePlus input = gray("minta", 60, 50, PluginTest::pattern);
	// A null x means the image gets no point selection.
	if (x != null)
	    input.setRoi(new PointRoi(x, y, x.length));
	return (Point_Based_Error_Analysis) IJ.runPlugIn("Point_Based_Error_Analysis", "");
    }

    static void assertGif(String name) throws Exception {
	try (FileInputStream in = new FileInputStream(name)) {
	    byte[] head = new byte[4];
	    assertEquals(4, in.read(head));
	    // Every GIF file starts with the ASCII signature GIF87a or GIF89a.
	    assertEquals("GIF8", new String(head, "ASCII"));
	}
    }

    @Test
    public void affineErrorAnalysisShowsBandsAnimationAndFusionAndWritesTheGif() throws Exception {
	// Deleting first means the later assertGif proves the run wrote a new file in the working
	// directory.
	new File("AffineAnimation.gif").delete();
	Point_Based_Error_Analysis frame = errorFrame(new int[] { 10, 50, 30, 15 }, new int[] { 10, 12, 40, 35 });
	EventQueue.invokeAndWait(() -> {
	    frame.IterNumberText.setText("20");
	    frame.saveFrequencyText.setText("5");
	    // The noise is random; at sigma 0.5 the mean error near the points stays far below one
	    // band width, so band 0 (220) is always there.
	    frame.sigmaText.setText("0.5");
	    frame.labelCheckBox.setSelected(true);
	    // doClick runs the analysis synchronously here on the event thread, so frame.result is set
	    // when invokeAndWait returns.
	    frame.ok.doClick();
	});
	ImagePlus result = frame.result;
	assertEquals(60, result.getWidth());
	int inner = 0;
	for (int x = 0; x < 60; x++)
	    for (int y = 0; y < 50; y++) {
		int v = result.getProcessor().get(x, y);
		assertTrue(x + "," + y + ": " + v, v == 220 || v == 255 || v == 0 || v == 128);
		if (v == 220)
		    inner++;
	    }
	assertTrue(inner > 0);
	// Twenty iterations saved every fifth iteration give 20 / 5 = 4 frames in the stack.
	assertEquals(4, WindowManager.getImage("Affine error iterations").getStackSize());
	assertEquals(60, WindowManager.getImage("Fusion").getWidth());
	assertGif("AffineAnimation.gif");
    }

    @Test
    public void rigidAnalysisWithASigmaPerPointOfZeroFindsNoError() throws Exception {
	new File("RigidAnimation.gif").delete();
	Point_Based_Error_Analysis frame = errorFrame(new int[] { 10, 50, 30 }, new int[] { 10, 12, 40 });
	EventQueue.invokeAndWait(() -> {
	    frame.IterNumberText.setText("3");
	    frame.rigidRadioButton.setSelected(true);
	    frame.pointByPointSigmaCheckBox.setSelected(true);
	    frame.FuseCheckBox.setSelected(false);
	    frame.ok.doClick();
	    // The OK click has already built one sigma field per point, so they can be filled and
	    // confirmed in the same event-thread task.
	    for (javax.swing.JTextField field : frame.sigmaTextFields)
		field.setText("0");
	    frame.okSigma.doClick();
	});
	ImagePlus result = frame.result;
	for (int x = 0; x < 60; x++)
	    for (int y = 0; y < 50; y++) {
		int v = result.getProcessor().get(x, y);
		// With zero noise at every point the error is zero everywhere, so only the innermost band
		// value 220 and the background 0 can appear.
		assertTrue(x + "," + y + ": " + v, v == 220 || v == 0);
	    }
	assertNull(WindowManager.getImage("Fusion"));
	assertGif("RigidAnimation.gif");
    }

    void assertErrorAnalysisRefused(String message, int[] x, int[] y) throws Exception {
	Point_Based_Error_Analysis frame = errorFrame(x, y);
	EventQueue.invokeAndWait(() -> {
	    frame.IterNumberText.setText("3");
	    frame.ok.doClick();
	});
	assertEquals(message, IJ.getErrorMessage());
	// Closing everything between cases gives each case a single fresh input image.
	closeEverything();
    }

    @Test
    public void errorAnalysisRefusesMissingTooFewAndCollinearPoints() throws Exception {
	IJ.runPlugIn("Point_Based_Error_Analysis", "");
	assertEquals("One image with at least 3 selected points is required!", IJ.getErrorMessage());
	assertErrorAnalysisRefused("Please select at least 3 points!", null, null);
	assertErrorAnalysisRefused("At least 3 point required!", new int[] { 10, 50 }, new int[] { 10, 12 });
	// Three points on one line make the fit matrix singular.
	assertErrorAnalysisRefused("Avoid coolinear points (Singular matrix)!", new int[] { 10, 20, 30 },
		new int[] { 10, 20, 30 });
    }
}
