/*
 * Draws a white grid over a copy of an 8-bit grayscale image. A new black image of the same size
 * receives the input's pixels. Every 16th row and column, plus the last row and column, are then
 * set to 255, and the copy is shown in its own window.
 */
import ij.ImagePlus;
import ij.gui.NewImage;
import ij.plugin.filter.PlugInFilter;
import ij.process.Blitter;
import ij.process.ImageProcessor;

public class Draw_Grid implements PlugInFilter {
    ImagePlus imp;

    public int setup(String arg, ImagePlus imp) {
        this.imp = imp;
        // NO_CHANGES tells ImageJ the input is left as it is, since the grid is drawn on a
        // separate copy.
        return DOES_8G + NO_CHANGES; // 8 bites szürkeárnyalatos típust vár
    }

    public void run(ImageProcessor ip) {
        int width = ip.getWidth();
        int height = ip.getHeight();
        ImagePlus output = NewImage.createByteImage("GridResult", width, height, 1, NewImage.FILL_BLACK);
        ImageProcessor ipResult = output.getProcessor();
        ipResult.copyBits(ip, 0, 0, Blitter.COPY);
        byte[] pixels_out = (byte[])ipResult.getPixels();
        int k = 0;


        for (int j=0;j<height;j+=16){
            for (int i=0;i<width;i++) {
                // Pixels are stored row by row, so k = j*width + i; for width 100, row 16 and
                // column 3, k is 1603. (byte)0xFF is 255, white.
                k=j*width+i;
                pixels_out[k]=(byte)0xFF;
            }
        }
        // The bottom edge gets its own pass because height-1 is often not a multiple of 16; with
        // height 100, the loop above stops at row 96.
        for (int i=0;i<width;i++) {
            k=(height-1)*width+i;
            pixels_out[k]=(byte)0xFF;
        }
        for (int i=0;i<width;i+=16){
            for (int j=0;j<height;j++){
                k=j*width+i;
                pixels_out[k]=(byte)0xFF;
                k=j*width+width-1;
                pixels_out[k]=(byte)0xFF;
            }
        }
        // The right edge gets its own pass for the same reason; width 100 gives grid columns up to
        // 96 only.
        for (int j=0;j<height;j++){
            k=j*width+width-1;
            pixels_out[k]=(byte)0xFF;
        }
        output.show();
        output.updateAndDraw();
    }
}
