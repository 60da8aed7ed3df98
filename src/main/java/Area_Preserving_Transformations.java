/*
 * Provides an ImageJ frame that applies one of six point transformations to an open 8-bit image
 * and shows the result as a new image. The constructor builds a top panel (image, mode, hole
 * repair), a parameter panel that itemStateChanged swaps whenever the mode changes, and OK/Cancel
 * buttons. On OK, actionPerformed stores the chosen image in srcImage/srcIP, reads parameters from
 * mainPanel by component index and calls one do* method. Each do* method maps every source pixel
 * forward through a point function into a black canvas sized to the mapped bounding box. Each then
 * optionally fills holes with repairImage.
 */
import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GUI;
import ij.gui.NewImage;
import ij.plugin.frame.PlugInFrame;
import ij.process.ImageProcessor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class Area_Preserving_Transformations
        extends PlugInFrame
        implements ActionListener, ItemListener {

    private static final long serialVersionUID = 1L;

    private static final String DIALOG_CAPTION = "Területmegőrző transzformációk";

    private static final String INPUT_IMG_CAPTION = "Bemeneti kép:";
    private static final String TRANSFORMATION_MODE_CAPTION = "Transzformáció típusa:";

    /**
     * The index of each entry is the mode number tested in both actionPerformed and
     * itemStateChanged, so reordering this list changes which panel and transform each entry gets.
     */
    private static final String[] TRANSFORMATION_MODES = {"Nyírás",
                                                          "Nyúlás és összehúzódás",
                                                          "Változó offszetet használó hajlítás",
                                                          "Offszet nyírás-hajlítás",
                                                          "Örvény",
                                                          "Forrás/nyelő transzformáció"};

    private static final String TRF_COEFF_A = "a:";
    private static final String TRF_COEFF_Q = "q:";
    private static final String TRF_COEFF_T = "t:";
    private static final String TRF_BASIS_FUNCTION = "Bázisfüggvény:";
    private static final String TRF_AXES_CAPTION = "Tengely:";
    private static final String[] TRF_AXES = {"X", "Y"};

    private static final String TRF_REPAIR = "Lyukak kezelése";

    /**
     * In each basis list, the selected index is passed straight on as baseFunction. For shear, 0
     * offsets by a*Y and 1 by a*Y*Y. For elongation, 0 is the (y + 1.5) form and 1 the cos/sin
     * form.
     */
    private static final String[] SHEAR_BASES = {"Lineáris", "Másodfokú"};
    private static final String[] ELONG_BASES = {"Másodfokú", "Szinusz"};
    private static final String[] VARI_OFF_BASES = {"Szinusz"};
    private static final String[] VORTEX_BASES = {"Másodfokú"};
    
    private Button btnOk, btnCancel;
    private Choice cImages, cOperations;

    /**
     * Read by every do* method after mapping to decide whether repairImage runs.
     */
    private Checkbox cbRepair;

    /**
     * The parameter panel currently in the CENTER slot; actionPerformed reads its children by
     * position, and itemStateChanged removes and replaces it.
     */
    private Panel mainPanel;

    /**
     * Set only when OK is pressed, before any do* method runs; every do* method reads srcIP and
     * expects its pixels to be a byte array.
     */
    private ImagePlus srcImage;
    private ImageProcessor srcIP;

    /**
     * Mapped point in normalized coordinates; both fields start at 0, which source relies on for
     * the centre point.
     */
    private class Pointf {
        public float x;
        public float y;
    }
    
    /**
     * Fills black pixels that have enough non-black neighbours. It reads only the original pixels
     * px and writes into the copy qx, so a pixel filled in this pass never counts as a neighbour
     * for the next one.
     */
    private void repairImage(ImagePlus img) {
        ImageProcessor ip = img.getProcessor();
        int width = ip.getWidth();
        byte[] px = (byte[]) ip.getPixels();
        byte[] qx = px.clone();

        // The linear index starts one row plus one pixel in and stops the same distance before the
        // end, so all eight neighbour offsets stay inside the array.
        for (int y = width + 1; y < px.length - width - 1; ++y) {
            // Offsets of the eight neighbours in row-major order, going clockwise from the
            // upper-left pixel.
            int neigh[] = { -width - 1, -width, -width + 1,
                             1, width + 1, width, width - 1, -1 };

            // ha fekete a pixel
            if ((0xff & px[y]) == 0) {
                int a = 0;
                int count = 0;

                // Example: four non-black neighbours of 100, 120, 80 and 60 give count 4 and a =
                // 360. Because 4 > 3, the pixel becomes 90.
                for (int i = 0; i < 8; ++i) {
                    int b = 0xff & px[y + neigh[i]];

                    if (b != 0) {
                        ++count;
                        a += b;
                    }
                }

                // ha a nyolc szomszédból több mint 3 nem fekete,
                // a pixel a nem fekete szomszédok átlagát kapja
                if (count > 3)
                    qx[y] = (byte) (0xff & a / count);
            }
        }
        
        // Copies the result back into the processor's own pixel array, so the image changes in
        // place without making a new processor.
        for (int i = 0; i < px.length; ++i)
            px[i] = qx[i];
    }
    
    /**
     * Shear along one axis: the chosen coordinate is offset by a times the other coordinate (basis
     * 0) or by a times its square (basis 1), working in pixel units.
     */
    private void doShear(float a, int axis, int baseFunction) {
        int W = srcIP.getWidth();
        int H = srcIP.getHeight();
        byte[] qx = (byte[]) srcIP.getPixels();
        
        // Destination coordinates for each source pixel, stored at the same row-major index as in
        // qx.
        int[] x = new int[qx.length];
        int[] y = new int[qx.length];

        // Max starts at 0 and min at the width or height, so the box always reaches at least up to
        // 0 and down to W or H, even if every mapped point falls inside that range.
        int maxx = 0, maxy = 0, minx = W, miny = H;

        int i = 0;
        for (int Y = 0; Y < H; ++Y) {
            for (int X = 0; X < W; ++X) {
                // Example for basis 0 with W=4, H=3 and a=0.5: row Y=0 maps to x 0..3, and Y=1 and
                // Y=2 both map to x 1..4 (Math.round(0.5) is 1). That gives minx 0, maxx 4, so M=5
                // and N=3.
                if (axis == 0) {
                    if (baseFunction == 0)
                        x[i] = Math.round(X + Y * a);
                    else
                        x[i] = Math.round(X + Y * Y * a);

                    y[i] = Y;
                } else {
                    if (baseFunction == 0)
                        y[i] = Math.round(Y + X * a);
                    else
                        y[i] = Math.round(Y + X * X * a);

                    x[i] = X;
                }

                if (maxx < x[i]) maxx = x[i];
                if (maxy < y[i]) maxy = y[i];
                if (minx > x[i]) minx = x[i];
                if (miny > y[i]) miny = y[i];

                ++i;
            }
        }

        // Width and height of the inclusive bounding box, so subtracting minx and miny later puts
        // every mapped pixel inside the new image.
        int M = maxx - minx + 1;
        int N = maxy - miny + 1;

        // Destination pixels that no source pixel reaches keep this black fill; these are the
        // holes repairImage looks for.
        ImagePlus img = NewImage.createByteImage("Eredmény", M, N, 1, NewImage.FILL_BLACK);
        byte[] px = (byte[]) img.getProcessor().getPixels();

        // Forward scatter: when two source pixels round to the same destination, the later one in
        // row-major order overwrites the earlier.
        for (int k = 0; k < qx.length; ++k)
            px[(y[k] - miny) * M + (x[k] - minx)] = qx[k];

        if (cbRepair.getState()) {
            repairImage(img);
        }
        img.show();
        img.updateAndDraw();
    }

    /**
     * Both bases have Jacobian determinant 1: d p.x/dx = 1/(a*g) and d p.y/dy = a*g, where g is y
     * + 1.5 or cos y, and p.x does not depend on y alone. Scaling one axis is therefore balanced
     * by the other. The caller rejects a near 0 before this runs.
     */
    private Pointf elong(float a, float x, float y, int baseFunction) {
        Pointf p = new Pointf();

        if (baseFunction == 0) {
            // With y in [-0.5, 0.5), the divisor y + 1.5 stays within [1, 2), so it is never zero.
            p.x = x / a / (y + 1.5f);
            p.y = a * (0.5f * y * y + 1.5f * y);
        } else if (baseFunction == 1) {
            p.x = x / a / (float) Math.cos(y);
            p.y = a * (float) Math.sin(y);
        }

        return p;
    }

    /**
     * Works in coordinates centred on the image and scaled to [-0.5, 0.5), then scales the result
     * back to pixels before rounding.
     */
    private void doElongation(float a, int axis, int baseFunction) {
        int W = srcIP.getWidth();
        int H = srcIP.getHeight();
        byte[] qx = (byte[]) srcIP.getPixels();
        
        int[] x = new int[qx.length];
        int[] y = new int[qx.length];

        int maxx = 0, maxy = 0, minx = W, miny = H;

        int i = 0;
        for (int Y = 0; Y < H; ++Y) {
            for (int X = 0; X < W; ++X) {
                // Example: with W=200, X=0 gives -0.5, X=100 gives 0 and X=199 gives 0.495.
                float px = X / (float) W - 0.5f;
                float py = Y / (float) H - 0.5f;

                if (axis == 0) {
                    Pointf point = elong(a, px, py, baseFunction);

                    x[i] = Math.round((point.x + 0.5f) * W);
                    y[i] = Math.round((point.y + 0.5f) * H);
                } else {
                    // Swapping the inputs and then the outputs applies the same formula with X and
                    // Y exchanged.
                    Pointf point = elong(a, py, px, baseFunction);

                    x[i] = Math.round((point.y + 0.5f) * W);
                    y[i] = Math.round((point.x + 0.5f) * H);
                }
                
                if (maxx < x[i]) maxx = x[i];
                if (maxy < y[i]) maxy = y[i];
                if (minx > x[i]) minx = x[i];
                if (miny > y[i]) miny = y[i];

                ++i;
            }
        }

        int M = maxx - minx + 1;
        int N = maxy - miny + 1;

        ImagePlus img = NewImage.createByteImage("Eredmény", M, N, 1, NewImage.FILL_BLACK);
        byte[] px = (byte[]) img.getProcessor().getPixels();

        for (int k = 0; k < qx.length; ++k)
            px[(y[k] - miny) * M + (x[k] - minx)] = qx[k];

        if (cbRepair.getState()) {
            repairImage(img);
        }
        img.show();
        img.updateAndDraw();
    }

    /**
     * Only basis 0 computes anything; any other index returns the point (0, 0).
     */
    private Pointf variOffset(float a, float x, float y, int baseFunction) {
        Pointf p = new Pointf();

        if (baseFunction == 0) {
            // Needs 1 - 2*a*y >= 0, or the square root yields NaN. Example: a=0.25 and y=0.4 give
            // sqrt(0.8)=0.894, so b=(1-0.894)/0.25=0.42.
            float b = (1.0f - (float) Math.sqrt(1.0 - 2.0 * a * y)) / a;

            // Rotates the offset b about a centre set by a and x. At x=0 the example above gives
            // p=(0, 0.42).
            p.x = (float) Math.sin(a * x) / a + b * (float) (-Math.sin(a * x));
            p.y = (1.0f - (float) Math.cos(a * x)) / a + b * (float) Math.cos(a * x);
        }

        return p;
    }

    /**
     * Like variOffset, but the angle comes from x divided by (1 - a*y) and the offset is y itself.
     * Only basis 0 computes anything.
     */
    private Pointf offsetShear(float a, float x, float y, int baseFunction) {
        Pointf p = new Pointf();

        if (baseFunction == 0) {
            // With a of zero, sin(a*tx)/a below becomes 0/0, which is NaN, and Math.round turns
            // NaN into 0.
            float tx = x / (1.0f - a * y);
            p.x = (float) Math.sin(a * tx) / a + y * (float) (-Math.sin(a * tx));
            p.y = (1.0f - (float) Math.cos(a * tx)) / a + y * (float) Math.cos(a * tx);
        }

        return p;
    }

    /**
     * mode 0 uses variOffset and mode 1 uses offsetShear; otherwise this follows doElongation,
     * including the axis swap.
     */
    private void doOffsetTransform(float a, int axis, int baseFunction, int mode) {
        int W = srcIP.getWidth();
        int H = srcIP.getHeight();
        byte[] qx = (byte[]) srcIP.getPixels();
        
        int[] x = new int[qx.length];
        int[] y = new int[qx.length];

        int maxx = 0, maxy = 0, minx = W, miny = H;

        int i = 0;
        for (int Y = 0; Y < H; ++Y) {
            for (int X = 0; X < W; ++X) {
                Pointf point;

                float px = X / (float) W - 0.5f;
                float py = Y / (float) H - 0.5f;

                if (axis == 0) {
                    if (mode == 0) {
                        point = variOffset(a, px, py, baseFunction);
                    } else {
                        point = offsetShear(a, px, py, baseFunction);
                    }

                    x[i] = Math.round((point.x + 0.5f) * W);
                    y[i] = Math.round((point.y + 0.5f) * H);
                } else {
                    if (mode == 0) {
                        point = variOffset(a, py, px, baseFunction);
                    } else {
                        point = offsetShear(a, py, px, baseFunction);
                    }
                    // Output x of the point function goes to the row and output y to the column,
                    // undoing the input swap made for axis 1.
                    y[i] = Math.round((point.x + 0.5f) * H);
                    x[i] = Math.round((point.y + 0.5f) * W);
                }
                
                if (maxx < x[i]) maxx = x[i];
                if (maxy < y[i]) maxy = y[i];
                if (minx > x[i]) minx = x[i];
                if (miny > y[i]) miny = y[i];

                ++i;
            }
        }

        int M = maxx - minx + 1;
        int N = maxy - miny + 1;

        ImagePlus img = NewImage.createByteImage("Eredmény", M, N, 1, NewImage.FILL_BLACK);
        byte[] px = (byte[]) img.getProcessor().getPixels();

        for (int k = 0; k < qx.length; ++k)
            px[(y[k] - miny) * M + (x[k] - minx)] = qx[k];

        if (cbRepair.getState()) {
            repairImage(img);
        }
        img.show();
        img.updateAndDraw();
    }

    /**
     * Rotates each point about the centre by an angle that grows with the squared radius, so every
     * circle around the centre keeps its size. Example: a=0.25 at a corner (r² = 0.5) gives 0.125
     * rad.
     */
    private Pointf vortex(float a, float x, float y, int baseFunction) {
        Pointf p = new Pointf();

        float b = 0.0f;
        // Any basis other than 0 leaves the angle at 0, so the point is returned unchanged.
        if (baseFunction == 0)
            b = a * (x * x + y * y);

        float cosb = (float) Math.cos(b);
        float sinb = (float) Math.sin(b);

        p.x = x * cosb - y * sinb;
        p.y = y * cosb + x * sinb;

        return p;
    }

    /**
     * Same forward scatter as the other transforms, without an axis choice, because the vortex is
     * symmetric about the centre.
     */
    private void doVortexTransform(float a, int baseFunction) {
        int W = srcIP.getWidth();
        int H = srcIP.getHeight();
        byte[] qx = (byte[]) srcIP.getPixels();
        
        int[] x = new int[qx.length];
        int[] y = new int[qx.length];

        int maxx = 0, maxy = 0, minx = W, miny = H;

        int i = 0;
        for (int Y = 0; Y < H; ++Y) {
            for (int X = 0; X < W; ++X) {
                float px = X / (float) W - 0.5f;
                float py = Y / (float) H - 0.5f;

                Pointf point = vortex(a, px, py, baseFunction);

                x[i] = Math.round((point.x + 0.5f) * W);
                y[i] = Math.round((point.y + 0.5f) * H);

                if (maxx < x[i]) maxx = x[i];
                if (maxy < y[i]) maxy = y[i];
                if (minx > x[i]) minx = x[i];
                if (miny > y[i]) miny = y[i];

                ++i;
            }
        }

        int M = maxx - minx + 1;
        int N = maxy - miny + 1;

        ImagePlus img = NewImage.createByteImage("Eredmény", M, N, 1, NewImage.FILL_BLACK);
        byte[] px = (byte[]) img.getProcessor().getPixels();

        for (int k = 0; k < qx.length; ++k)
            px[(y[k] - miny) * M + (x[k] - minx)] = qx[k];

        if (cbRepair.getState()) {
            repairImage(img);
        }
        img.show();
        img.updateAndDraw();
    }

    /**
     * Moves each point along its ray from the centre to radius s = sqrt(b + r²). The disc of
     * radius r is therefore enlarged by area π*b, which keeps area differences between rings.
     */
    private Pointf source(float q, float t, float x, float y) {
        Pointf p = new Pointf();

        double N = 4 * Math.PI;
        // Example: q=0.25 and t=0 give b=0, so s=r and the image maps to itself.
        float b = (float) (N * t / q);

        float r2 = x * x + y * y;
        float r = (float) Math.sqrt(r2);

        // The centre point has no direction, so it is left at (0, 0) instead of dividing by a zero
        // radius.
        if (r > 1e-6) {
            float s = (float) Math.sqrt(b + r2);

            p.x = s * x / r;
            p.y = s * y / r;
        }

        return p;
    }

    /**
     * Applies source to every pixel in centred normalized coordinates, then rebuilds the image as
     * the other do* methods do.
     */
    private void doSourceTransform(float q, float t) {
        int W = srcIP.getWidth();
        int H = srcIP.getHeight();
        byte[] qx = (byte[]) srcIP.getPixels();
        
        int[] x = new int[qx.length];
        int[] y = new int[qx.length];

        int maxx = 0, maxy = 0, minx = W, miny = H;

        int i = 0;
        for (int Y = 0; Y < H; ++Y) {
            for (int X = 0; X < W; ++X) {
                float px = X / (float) W - 0.5f;
                float py = Y / (float) H - 0.5f;

                Pointf point = source(q, t, px, py);

                x[i] = Math.round((point.x + 0.5f) * W);
                y[i] = Math.round((point.y + 0.5f) * H);

                if (maxx < x[i]) maxx = x[i];
                if (maxy < y[i]) maxy = y[i];
                if (minx > x[i]) minx = x[i];
                if (miny > y[i]) miny = y[i];

                ++i;
            }
        }

        int M = maxx - minx + 1;
        int N = maxy - miny + 1;

        ImagePlus img = NewImage.createByteImage("Eredmény", M, N, 1, NewImage.FILL_BLACK);
        byte[] px = (byte[]) img.getProcessor().getPixels();

        for (int k = 0; k < qx.length; ++k)
            px[(y[k] - miny) * M + (x[k] - minx)] = qx[k];

        if (cbRepair.getState()) {
            repairImage(img);
        }
        img.show();
        img.updateAndDraw();
    }

    /**
     * If no image is open, this reports an error and returns before building or showing any panel,
     * because createMainPanel reads the image ID list.
     */
    public Area_Preserving_Transformations() {
        super(DIALOG_CAPTION);

        if (WindowManager.getIDList() == null || WindowManager.getIDList().length < 1) {
            IJ.error("Legalább egy bemeneti kép szükséges!");
            return;
        }

        setLayout(new BorderLayout());
        add(createMainPanel(), BorderLayout.NORTH);
        
        mainPanel = createShearPanel();
        add(mainPanel, BorderLayout.CENTER);
        
        add(createButtonPanel(), BorderLayout.SOUTH);

        pack();
        GUI.center(this);
        setVisible(true);
    }

    /**
     * Lists the titles of all open images; actionPerformed later looks up the chosen image again
     * by its title.
     */
    Panel createMainPanel() {
        Panel panel = new Panel();
       
        int[] ids = WindowManager.getIDList();
        String[] titles = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ImagePlus imp = WindowManager.getImage(ids[i]);
            titles[i] = (imp != null) ? imp.getTitle() : "";
        }
        
        // Zero rows with two columns lets the grid take as many label/control rows as are added.
        panel.setLayout(new GridLayout(0, 2, 5, 5));
        
        panel.add(new Label(INPUT_IMG_CAPTION, Label.RIGHT));
        panel.add( cImages = createChoice(titles) );

        panel.add(new Label(TRANSFORMATION_MODE_CAPTION, Label.RIGHT));
        panel.add( cOperations = createChoice(TRANSFORMATION_MODES) );
        cOperations.addItemListener(this);
        
        panel.add(new Label(TRF_REPAIR, Label.RIGHT));
        panel.add( cbRepair = new Checkbox("", true) );

        return panel;
    }

    Panel createButtonPanel() {
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout());

        btnOk = new Button("OK");
        btnOk.addActionListener(this);
        panel.add(btnOk);

        btnCancel = new Button("Cancel");
        btnCancel.addActionListener(this);
        panel.add(btnCancel);

        return panel;
    }

    /**
     * Labels and controls alternate, so the text field is child 1, the basis Choice child 3 and
     * the axis Choice child 5. actionPerformed reads them by these positions.
     */
    Panel createShearPanel() {
        Panel panel = new Panel();
        panel.setLayout(new GridLayout(3, 2, 5, 5));

        panel.add(new Label(TRF_COEFF_A, Label.RIGHT));
        panel.add(new TextField("0.0"));

        panel.add(new Label(TRF_BASIS_FUNCTION, Label.RIGHT));
        panel.add(createChoice(SHEAR_BASES));

        panel.add(new Label(TRF_AXES_CAPTION, Label.RIGHT));
        panel.add(createChoice(TRF_AXES));

        return panel;
    }

    Panel createElongationPanel() {
        Panel panel = new Panel();
        panel.setLayout(new GridLayout(3, 2, 5, 5));

        panel.add(new Label(TRF_COEFF_A, Label.RIGHT));
        panel.add(new TextField("1.0"));

        panel.add(new Label(TRF_BASIS_FUNCTION, Label.RIGHT));
        panel.add(createChoice(ELONG_BASES));

        panel.add(new Label(TRF_AXES_CAPTION, Label.RIGHT));
        panel.add(createChoice(TRF_AXES));

        return panel;
    }

    Panel createVariableOffsetPanel() {
        Panel panel = new Panel();
        panel.setLayout(new GridLayout(3, 2, 5, 5));

        panel.add(new Label(TRF_COEFF_A, Label.RIGHT));
        panel.add(new TextField("0.25"));

        panel.add(new Label(TRF_BASIS_FUNCTION, Label.RIGHT));
        panel.add(createChoice(VARI_OFF_BASES));

        panel.add(new Label(TRF_AXES_CAPTION, Label.RIGHT));
        panel.add(createChoice(TRF_AXES));

        return panel;
    }

    /**
     * Uses the same single basis list as the variable-offset panel, so baseFunction is always 0
     * here.
     */
    Panel createOffsetShearPanel() {
        Panel panel = new Panel();
        panel.setLayout(new GridLayout(3, 2, 5, 5));

        panel.add(new Label(TRF_COEFF_A, Label.RIGHT));
        panel.add(new TextField("0.25"));

        panel.add(new Label(TRF_BASIS_FUNCTION, Label.RIGHT));
        panel.add(createChoice(VARI_OFF_BASES));

        panel.add(new Label(TRF_AXES_CAPTION, Label.RIGHT));
        panel.add(createChoice(TRF_AXES));

        return panel;
    }

    /**
     * Only two rows with no axis choice, so actionPerformed reads children 1 and 3 only.
     */
    Panel createVortexPanel() {
        Panel panel = new Panel();
        panel.setLayout(new GridLayout(2, 2, 5, 5));

        panel.add(new Label(TRF_COEFF_A, Label.RIGHT));
        panel.add(new TextField("0.25"));

        panel.add(new Label(TRF_BASIS_FUNCTION, Label.RIGHT));
        panel.add(createChoice(VORTEX_BASES));

        return panel;
    }

    /**
     * Child 1 holds q and child 3 holds t, matching the order doSourceTransform takes them.
     */
    Panel createSourcePanel() {
        Panel panel = new Panel();
        panel.setLayout(new GridLayout(2, 2, 5, 5));

        panel.add(new Label(TRF_COEFF_Q, Label.RIGHT));
        panel.add(new TextField("0.25"));

        panel.add(new Label(TRF_COEFF_T, Label.RIGHT));
        panel.add(new TextField("0.0"));

        return panel;
    }

    Choice createChoice(String[] items) {
        Choice chc = new Choice();
        for (String item : items)
            chc.add(item);

        return chc;
    }
    
    /**
     * OK runs the selected transform and closes the frame only if no exception occurred. Cancel
     * just closes it.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == btnOk) {
            srcImage = WindowManager.getImage(cImages.getSelectedItem());
            // The getPixels casts in the do* methods expect an 8-bit image; any other type throws
            // ClassCastException inside the try below.
            srcIP = srcImage.getProcessor();

            try {
                if (cOperations.getSelectedIndex() == 0) {
                    TextField tf = (TextField) mainPanel.getComponent(1);
                    Choice cb = (Choice) mainPanel.getComponent(3);
                    Choice cb2 = (Choice) mainPanel.getComponent(5);
                    
                    // The axis Choice (child 5) goes to the axis parameter and the basis Choice
                    // (child 3) to baseFunction, in that order.
                    doShear(Float.parseFloat(tf.getText()), cb2.getSelectedIndex(), cb.getSelectedIndex());
                } else if (cOperations.getSelectedIndex() == 1) {
                    TextField tf = (TextField) mainPanel.getComponent(1);
                    Choice cb = (Choice) mainPanel.getComponent(3);
                    Choice cb2 = (Choice) mainPanel.getComponent(5);

                    float a = Float.parseFloat(tf.getText());

                    // elong divides by a, so values at or near zero are rejected before any
                    // mapping.
                    if (Math.abs(a) < 1e-10)
                        throw new Exception("Az a: paraméter nem lehet 0 vagy 0 közeli.");

                    doElongation(a, cb2.getSelectedIndex(), cb.getSelectedIndex());
                } else if (cOperations.getSelectedIndex() == 2) {
                    TextField tf = (TextField) mainPanel.getComponent(1);
                    Choice cb = (Choice) mainPanel.getComponent(3);
                    Choice cb2 = (Choice) mainPanel.getComponent(5);

                    float a = Float.parseFloat(tf.getText());

                    // sqrt(1 - 2ay) in variOffset needs a*y <= 0.5 for y up to 0.5, so a <= 1.
                    if (a < 0 || a < 1e-10 || 0.5f*a > 0.5) {
                        throw new Exception("Az a: paraméter nem teljesíti a megadott feltételeket.");
                    }

                    doOffsetTransform(a, cb2.getSelectedIndex(), cb.getSelectedIndex(), 0);
                } else if (cOperations.getSelectedIndex() == 3) {
                    TextField tf = (TextField) mainPanel.getComponent(1);
                    Choice cb = (Choice) mainPanel.getComponent(3);
                    Choice cb2 = (Choice) mainPanel.getComponent(5);

                    doOffsetTransform(Float.parseFloat(tf.getText()), cb2.getSelectedIndex(), cb.getSelectedIndex(), 1);
                } else if (cOperations.getSelectedIndex() == 4) {
                    TextField tf = (TextField) mainPanel.getComponent(1);
                    Choice cb = (Choice) mainPanel.getComponent(3);

                    doVortexTransform(Float.parseFloat(tf.getText()), cb.getSelectedIndex());
                } else if (cOperations.getSelectedIndex() == 5) {
                    TextField tfQ = (TextField) mainPanel.getComponent(1);
                    TextField tfT = (TextField) mainPanel.getComponent(3);

                    doSourceTransform(Float.parseFloat(tfQ.getText()), Float.parseFloat(tfT.getText()));
                }
            } catch (Exception ex) {
                // Bad numbers (NumberFormatException), failed casts and rejected parameters all
                // end here. The frame stays open so the user can correct the input.
                IJ.error("Hiba történt: " + ex.toString());
                return;
            }

            close();
        } else if (ae.getSource() == btnCancel) {
            close();
        }
    }

    /**
     * Only cOperations registers this listener, so the source is always the mode Choice. Its index
     * picks the matching parameter panel.
     */
    @Override
    public void itemStateChanged(ItemEvent ie) {
        Choice c = (Choice) ie.getSource();
        // The old panel must be removed before the new one is added to the same CENTER slot.
        remove(mainPanel);
        
        if (c.getSelectedIndex() == 0) {
            mainPanel = createShearPanel();
        } else if (c.getSelectedIndex() == 1) {
            mainPanel = createElongationPanel();
        } else if (c.getSelectedIndex() == 2) {
            mainPanel = createVariableOffsetPanel();
        } else if (c.getSelectedIndex() == 3) {
            mainPanel = createOffsetShearPanel();
        } else if (c.getSelectedIndex() == 4) {
            mainPanel = createVortexPanel();
        } else if (c.getSelectedIndex() == 5) {
            mainPanel = createSourcePanel();
        }

        add(mainPanel, BorderLayout.CENTER);
        // Re-packing resizes the frame, because panels have two or three rows.
        pack();
    }
}
