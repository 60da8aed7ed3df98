/*
 * Warps a moving 8-bit image onto the pixel grid of a reference image, using point pairs marked on
 * both. run calls imagesDialog, typeCheck and getCoordinates in that order, and any of them can
 * stop the run; the dialog sets the transformation index and stiffness that the later steps read.
 * One fitting method then fills the coefficient fields. run visits each reference pixel, evaluates
 * the fitted mapping to a position in the moving image and copies the nearest moving pixel,
 * leaving black where that position falls outside. The linear systems are built and solved with
 * the imported SimpleMatrix.
 */
import DalnoVel.SimpleMatrix;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.NewImage;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import java.awt.Rectangle;

public class NonLinear_Transforms implements PlugIn {

   /**
    * Index of the chosen transform: 0 quadratic, 1 cubic, 2 TPS, 3 multiquadric. Because it is
    * static, it keeps its value between runs of the plugin.
    */
   static int transformation;
   ImagePlus image[] = new ImagePlus[2]; //0=ref, 1 = moving
   ImageProcessor imp[] = new ImageProcessor[2];
   /**
    * Point counts of the two selections; getCoordinates requires them to be equal and copies the
    * count into pointCount.
    */
   int refnop;
   int movnop;
   int pointCount;
   /**
    * Point coordinates are relative to their selection's bounding box; adding refbx/refby or
    * movbx/movby gives image coordinates. The ref* fields are filled from the moving image's
    * selection and mov* from the reference image's. Every fit therefore maps reference positions
    * to moving positions, the direction that the backward sampling in run needs.
    */
   int refxcoords[], refycoords[];
   int movxcoords[], movycoords[];
   int refbx, refby;
   int movbx, movby;
   // Másodfokú polinom együtthatók
   double polyX[];
   /**
    * Both arrays use the term order 1, x, y, x², xy, y², and the matrix columns in
    * PolinomMasodfoku and the sums in run must follow the same order.
    */
   double polyY[];

   // Köbös (3-adfokú) polinom együtthatók
   double cubicX[];
   /**
    * Ten terms in the order 1, x, y, x², xy, y², xy², x²y, x³, y³, matching both the columns built
    * in PolinomHarmadfoku and the evaluation in run.
    */
   double cubicY[];

   // Affin együtthatók
   double affineX0, affineXx, affineXy; // x' = a0 + a1*x + a2*y + ...
   /**
    * Set only by TPS, from the last three unknowns of its x and y systems; run adds them to the
    * kernel sums.
    */
   double affineY0, affineYx, affineYy; // y' = b0 + b1*x + b2*y + ...

   //tps együtthatók
   double tpsWeightsX[];
   double tpsWeightsY[];
   /**
    * Enters both kernels as s² added to the squared distance, which keeps them finite and distinct
    * from zero when two points coincide. The dialog value replaces this default on each run.
    */
   double stiffness = 0.01;

   //multikvadratikus együtthatók
   double mqWeightsX[];
   double mqWeightsY[];
   
   int width,height;
   byte[] moving_pixels, out_pixels;
   /**
    * tpsKernel returns 0 below this threshold, so d·ln(d) is never evaluated at d = 0. That case
    * arises when stiffness is 0 and the two points coincide.
    */
   double tolerance = 1e-10;
   
   
   /**
    * Dense matrix stored row by row in one array: element (i, j) sits at i*columns + j, so a 2x3
    * matrix keeps (1, 2) at index 5. show formats each entry with four decimals and displays the
    * whole matrix in one message.
    */
   public class Simple_Matrix {
       public int rows, columns;
       double[] data;
       Simple_Matrix(int rows, int columns) {
           data = new double[rows*columns];
           this.rows = rows;
           this.columns = columns;
       }

       double getElement(int i, int j) {
           return data[i*columns+j];
       }
       
       void setElement(int i, int j, double value) {
           data[i*columns+j] = value;
       }
       
       void show() {
           String matStr = "";
           for (int i = 0; i < rows; i++) {
               for (int j = 0; j < columns; j++) {
                   String elemStr = String.format("%.4f ", getElement(i, j));
                   matStr = matStr + elemStr;
               }
               matStr = matStr + "\n";
           }
           IJ.showMessage(matStr);
       }
   }


      /**
       * Returns d·ln(d), with d the squared distance between the two points plus s². For example,
       * dx = 3, dy = 4 and s = 0.01 give d = 25.0001 and a value of about 80.47.
       */
      private double tpsKernel(int x, int y, int xj, int yj, double stiffness) {
          int dx = x-xj;
          int dy = y-yj;
          double d = dx*dx + dy*dy + stiffness*stiffness;
          return d < tolerance ? 0 : d*Math.log(d);
      }  
      
      /**
       * Returns sqrt(r² + s²), with r the distance between the points. For dx = 3, dy = 4 and s =
       * 0.01 this is about 5.00001, and at r = 0 it equals s.
       */
      private double multiquadricKernel(int x, int y, int xj, int yj, double stiffness) {
          int dx = x-xj;
          int dy = y-yj;
          return Math.sqrt(dx*dx + dy*dy  + stiffness*stiffness);
      }
      
       
   public void run(String arg) {
      // Each step shows its own error and returns false, or returns false on cancel. Later steps
      // rely on fields set by earlier ones: image and imp from the dialog, then the coordinates.
      if (!imagesDialog())
         return;
      if (!typeCheck())
         return;
      if (!getCoordinates())
         return;
         
      // The output takes the reference image's size; the moving image's size only bounds the
      // sampling.
      width = imp[0].getWidth();
      height = imp[0].getHeight();
      int moving_width = imp[1].getWidth();
      int moving_height = imp[1].getHeight();
      moving_pixels =(byte[]) imp[1].getPixels();
        
        // Each of the four transform branches creates a black output image, fits its coefficients
        // and then fills the pixels by backward mapping. Output pixels whose source position lies
        // outside the moving image stay black.
        if (transformation == 0) {
          ImagePlus output = NewImage.createByteImage("Masodfoku polinom transzformacio eredmenye", width, height, 1, NewImage.FILL_BLACK);
          ImageProcessor ipResult = output.getProcessor();
          out_pixels = (byte[])ipResult.getPixels();
         PolinomMasodfoku();
         

         // Math.round gives nearest-neighbour sampling. For example, with polyX = {5, 1, 0, 0, 0,
         // 0} the output pixel (10, 7) reads moving x = 15.
         for (int y = 0; y < height; y++){
             for (int x = 0; x < width; x++) {
                 
                int moving_x = (int) Math.round(polyX[0] + polyX[1] * x + polyX[2] * y
                + polyX[3] * x*x + polyX[4] * x*y + polyX[5] * y*y);
                
                int moving_y= (int) Math.round(polyY[0] + polyY[1] * x + polyY[2] * y
                + polyY[3] * x*x + polyY[4] * x*y + polyY[5] * y*y);
        
                
                // Ellenőrzés, hogy a forrás kép határain belül legyen
                if (moving_x >= 0 && moving_x < moving_width && moving_y >= 0 && moving_y < moving_height) {
                    // Both images are stored row by row, so each index is row times that image's
                    // own width plus column.
                    int index = y * width + x;
                    int moving_index = moving_y * moving_width + moving_x;
                    out_pixels[index] = moving_pixels[moving_index];
                }
            }
        }
        output.show();
        output.updateAndDraw();

      } else if (transformation == 1) {
                  
          ImagePlus output = NewImage.createByteImage("Harmadfoku polinom transzformacio eredmenye", width, height, 1, NewImage.FILL_BLACK);
          ImageProcessor ipResult = output.getProcessor();
          out_pixels = (byte[])ipResult.getPixels();
          
          PolinomHarmadfoku();

         for (int y = 0; y < height; y++){
             for (int x = 0; x < width; x++) {
                 
                int moving_x = (int) Math.round(cubicX[0] + cubicX[1] * x + cubicX[2] * y
                + cubicX[3] * x*x + cubicX[4] * x*y + cubicX[5] * y*y +
               cubicX[6] * x*y*y + cubicX[7] * x*x*y + cubicX[8] * x*x*x + cubicX[9] * y*y*y);
                              
                int moving_y= (int) Math.round(cubicY[0] + cubicY[1] * x + cubicY[2] * y
                + cubicY[3] * x*x + cubicY[4] * x*y + cubicY[5] * y*y +
               cubicY[6] * x*y*y + cubicY[7] * x*x*y + cubicY[8] * x*x*x + cubicY[9] * y*y*y);

                
                // Ellenőrzés, hogy a forrás kép határain belül legyen
                if (moving_x >= 0 && moving_x < moving_width && moving_y >= 0 && moving_y < moving_height) {
                    int index = y * width + x;
                    int moving_index = moving_y * moving_width + moving_x;
                    out_pixels[index] = moving_pixels[moving_index];
                } 
            }
        }
        output.show();
        output.updateAndDraw();
          
      }  else if (transformation == 2) {
          //tps
          
      ImagePlus output = NewImage.createByteImage("TPS transzformacio eredmenye", width, height, 1, NewImage.FILL_BLACK);
      ImageProcessor ipResult = output.getProcessor();
      out_pixels = (byte[])ipResult.getPixels();
      
      // TPS() must come before the loop, since it fills the weights and affine terms read below.
      TPS();
      double tpsX = 0;
      double tpsY = 0;
      

       for (int y = 0; y < height; y++){
           for (int x = 0; x < width; x++) {
               // Sums the weighted kernel of every landmark at this pixel. The landmarks are the
               // reference-image points (mov* plus their bounds offset), the same centres used to
               // build the system in TPS().
               for (int i = 0; i < pointCount; i++){
            tpsX = tpsX + tpsWeightsX[i]*tpsKernel(x,y,movbx+movxcoords[i], movby+movycoords[i], stiffness);
            tpsY = tpsY + tpsWeightsY[i]*tpsKernel(x,y,movbx+movxcoords[i], movby+movycoords[i], stiffness);
       }
      int moving_x = (int)Math.round((affineX0 + affineXx * x + affineXy * y + tpsX));
      int moving_y = (int)Math.round((affineY0 + affineYx * x + affineYy * y + tpsY));
      

      // The sums are cleared only after the position is computed, so each pixel starts its own sum
      // from zero.
      tpsX = 0;
      tpsY = 0;
      
       if (moving_x >= 0 && moving_x < moving_width && moving_y >= 0 && moving_y < moving_height) {
                    int index = y * width + x;
                    int moving_index = moving_y * moving_width + moving_x;
                    out_pixels[index] = moving_pixels[moving_index];
                } 
       }
       }
      output.show();
      output.updateAndDraw();
          
       } else if (transformation == 3) {
          //multikvadratikus
          
         ImagePlus output = NewImage.createByteImage("Multikvadratikus transzformacio eredmenye", width, height, 1, NewImage.FILL_BLACK);
         ImageProcessor ipResult = output.getProcessor();
         out_pixels = (byte[])ipResult.getPixels();
         
         Multiquadric();
         double mqX = 0;
         double mqY = 0;
    
         for (int y = 0; y < height; y++){
              for (int x = 0; x < width; x++) {
                  for (int i = 0; i < pointCount; i++){
                     mqX = mqX + mqWeightsX[i]*multiquadricKernel(x,y,movbx+movxcoords[i], movby+movycoords[i], stiffness);
                     mqY = mqY + mqWeightsY[i]*multiquadricKernel(x,y,movbx+movxcoords[i], movby+movycoords[i], stiffness);
                  }
                  
                  // This mapping has no affine part; the position comes from the weighted kernel
                  // sums alone.
                  int moving_x = (int)Math.round(mqX);
                  int moving_y = (int)Math.round(mqY);
   
                  mqX = 0;
                  mqY = 0;
                  
                  if (moving_x >= 0 && moving_x < moving_width && moving_y >= 0 && moving_y < moving_height) {
                      int index = y * width + x;
                      int moving_index = moving_y * moving_width + moving_x;
                      out_pixels[index] = moving_pixels[moving_index];
                  } 
              }
        }
        
        
        output.show();
        output.updateAndDraw();
       }
       
       
      
      //HA MÉG NINCS IMPLEMENTÁLVA
      else {
          IJ.showMessage("Only Polinomial TPS and Multiquadric transformation is implemented");
      }
   }
   
   
   //Visszaads izxet, hogy sikerült-e inicializálnni
   public boolean imagesDialog() {
      // At least two open images are needed. The dialog fields are read back in the order they
      // were added: two image choices, the transform choice, then the stiffness number.
      int[] wList = WindowManager.getIDList();
      if (wList == null || wList.length < 2) {
         IJ.error("Legalabb ket kep szukseges!");
         return false;
      }
      String[] titles = new String[wList.length];
      for (int i = 0; i < wList.length; i++) {
         ImagePlus imp = WindowManager.getImage(wList[i]);
         // A window without an image still gets an entry, an empty title, so choice indices stay
         // aligned with wList.
         titles[i] = (imp != null) ? imp.getTitle() : "";
      }
    
      GenericDialog gd = new GenericDialog("Nemlinearis transzformaciok");
      gd.addChoice("Referencia kep:", titles, titles[0]);
      gd.addChoice("Mozgo kep:", titles, titles[1]);
      
      String[] transforms = { "Masodfoku polinom", "Harmadfoku polinom",
         "Vekony femlemez (TPS)", "Multikvadratikus" };
      // TPS is the preselected transform.
      gd.addChoice("Transzformacio tipusa: ", transforms, transforms[2]);
      gd.addMessage("TPS, multikvadratikus eseten");
      gd.addNumericField("Merevsegi parameter:", stiffness, 2);
      gd.showDialog();
      if (gd.wasCanceled())
         return false;
    
      for (int i = 0; i < 2; i++) {
         int idx = gd.getNextChoiceIndex();
         image[i] = (idx < wList.length) ? WindowManager.getImage(wList[idx]) : null;
         imp[i] = (image[i] != null) ? image[i].getProcessor() : null;
      }
      // Sets the static index that getCoordinates and run read afterward.
      transformation = gd.getNextChoiceIndex();
      stiffness = gd.getNextNumber();
      return true;
   }


   
// Megvizsgálja a képek típusát (szürkeárnalatos) 
private boolean typeCheck() {
      // Both images must be 8-bit grayscale, because run casts their pixel arrays to byte[].
      if (image[0].getType() != ImagePlus.GRAY8) {
         IJ.error("A referencia k\u010f\u017c\u02ddp 8-bites sz\u010f\u017c\u02ddrke\u010f\u017c\u02ddrnyalatos kell legyen!");
         return false;
      }
      if (image[1].getType() != ImagePlus.GRAY8) {
         IJ.error("A mozg\u010f\u017c\u02dd k\u010f\u017c\u02ddp 8-bites sz\u010f\u017c\u02ddrke\u010f\u017c\u02ddrnyalatos kell legyen!");
         return false;
      }
      return true;
   }
   
   //a kijelölt pontok koordinátáinak kiolvasása mindkét képről
   private boolean getCoordinates() {
        // image[1] is the moving image, so its points go into the ref* fields.
        Roi roi = image[1].getRoi();
        if (roi == null || roi.getType() != Roi.POINT) {
            IJ.error("Pontkijel\u010f\u017c\u02ddl\u010f\u017c\u02dds sz\u010f\u017c\u02ddks\u010f\u017c\u02ddges mindk\u010f\u017c\u02ddt k\u010f\u017c\u02ddpeken!");
            return false;
        }
        // PolygonRoi coordinates are relative to the selection bounds, so the bounds origin is
        // kept for adding back when the systems are built.
        Rectangle bounds = roi.getBounds();
        refbx = bounds.x;
        refby = bounds.y;
        // The cast relies on the point-type check just above.
        PolygonRoi poly = (PolygonRoi)roi;
        refnop = poly.getNCoordinates();
        refxcoords = poly.getXCoordinates();
        refycoords = poly.getYCoordinates();
 

        // a másik kép kijelölése
        roi = image[0].getRoi();
        if (roi == null || roi.getType() != Roi.POINT) {
            IJ.error("Pontkijel\u010f\u017c\u02ddl\u010f\u017c\u02dds sz\u010f\u017c\u02ddks\u010f\u017c\u02ddges mindk\u010f\u017c\u02ddt k\u010f\u017c\u02ddpen");
            return false;
        }
        bounds = roi.getBounds();
        movbx = bounds.x;
        movby = bounds.y;
        poly = (PolygonRoi)roi;
        movnop = poly.getNCoordinates();
        movxcoords = poly.getXCoordinates();
        movycoords = poly.getYCoordinates();
        
        // pointCount is set before the count check, but the fits only run after all checks have
        // passed.
        pointCount = movnop;
        
        if (refnop != movnop) {
            IJ.error("Egyez\u010f\u017c\u02dd sz\u010f\u017c\u02ddm\u010f\u017c\u02dd, egym\u010f\u017c\u02ddsnak megfeleltetett pontp\u010f\u017c\u02ddrt kell kijel\u010f\u017c\u02ddlni a k\u010f\u017c\u02ddpeken!");
            return false;
    
        } if (refnop <3) {
        	IJ.error("Legal\u010f\u017c\u02ddbb 3 pontp\u010f\u017c\u02ddr sz\u010f\u017c\u02ddks\u010f\u017c\u02ddges!");
        	return false;
        }
        // The polynomial fits have 6 and 10 coefficients; with fewer pairs their normal equations
        // are singular.
        if ((transformation == 0 && refnop < 6) || (transformation == 1 && refnop < 10)) {
        	IJ.error("Masodfoku polinomhoz legalabb 6, harmadfokuhoz legalabb 10 pontpar szukseges!");
        	return false;
        }
        return true;
    }
   
   
   //másodfokú polinom transzformációs együtthatóinak számítása
   //6x6 os mtrixokkal, bővített megoldás vektorokkal
     private boolean PolinomMasodfoku() {
            // Least-squares fit through the normal equations. A holds one row of terms per point
            // and AT its transpose, so AT·A (6x6) with AT·BX and AT·BY gives the systems for x and
            // y. Both right-hand sides share one 6x8 augmented matrix, in columns 6 and 7, because
            // they share the same left side.
            SimpleMatrix A = new SimpleMatrix(pointCount, 6);
            SimpleMatrix AT = new SimpleMatrix(6, pointCount);    
            
            SimpleMatrix BX = new SimpleMatrix(pointCount, 1);    
            SimpleMatrix BY = new SimpleMatrix(pointCount, 1);    
            
            SimpleMatrix M_X_B = new SimpleMatrix(6,8); // 6 sor, egy oszlopban az x, egyben az y jobb oldal
            
            int x_i;
            int y_i;
            for (int i = 0; i < pointCount; i++) {
                A.setElement(i, 0, 1);
                A.setElement(i, 1, (x_i = movbx + movxcoords[i]));
                A.setElement(i, 2, (y_i = movby + movycoords[i]));
                A.setElement(i, 3, (x_i * x_i));
                A.setElement(i, 4, (x_i * y_i));
                A.setElement(i, 5, (y_i * y_i));
                
                BX.setElement(i, 0, refbx + refxcoords[i]);
                BY.setElement(i, 0, refby + refycoords[i]);

                AT.setElement(0, i, 1);
                AT.setElement(1, i, x_i);
                AT.setElement(2, i, y_i);
                AT.setElement(3, i, x_i * x_i);
                AT.setElement(4, i, x_i * y_i);
                AT.setElement(5, i, y_i * y_i);

            }
            SimpleMatrix M_X = AT.rightMultiply(A);
            SimpleMatrix S_X = AT.rightMultiply(BX);
            SimpleMatrix S_Y = AT.rightMultiply(BY);
            
         
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 6; j++) {
                    M_X_B.setElement(i, j, M_X.getElement(i, j));
                }
            }
            
            for (int i = 0; i < 6; i++) {
                M_X_B.setElement(i, 6, S_X.getElement(i, 0));
            }
            for (int i = 0; i < 6; i++) {
                M_X_B.setElement(i, 7, S_Y.getElement(i, 0));
            }
            

            // The coefficients are then read from columns 6 and 7, the two right-hand-side columns
            // after Jordan().
            M_X_B.Jordan();

      
            polyX = new double[6];
            polyY = new double[6];
            
            for (int i = 0; i < 6; i++){
                polyX[i] = M_X_B.getElement(i, 6);
            }
             for (int i = 0; i < 6; i++){
                polyY[i] = M_X_B.getElement(i, 7);
            }
                     
            return true;
        }
   
     
     //harmadfokú polinom transzformációs együtthatók számítása
     //10x10-es matrixokkal, bővített megoldás vektorokkal
     private boolean PolinomHarmadfoku() {
            // Same normal-equation fit with ten terms. Here x and y each get their own 10x11
            // augmented matrix, with the right-hand side in column 10.
            SimpleMatrix A = new SimpleMatrix(pointCount, 10);
            SimpleMatrix AT = new SimpleMatrix(10, pointCount);    
            
            SimpleMatrix BX = new SimpleMatrix(pointCount, 1);    
            SimpleMatrix BY = new SimpleMatrix(pointCount, 1);    
            
            SimpleMatrix M_X_B_X = new SimpleMatrix(10,11);
            SimpleMatrix M_X_B_Y = new SimpleMatrix(10,11);
            
       
            int x_i;
            int y_i;
            for (int i = 0; i < pointCount; i++) {
                A.setElement(i, 0, 1);
                A.setElement(i, 1, (x_i = movbx + movxcoords[i]));
                A.setElement(i, 2, (y_i = movby + movycoords[i]));
                A.setElement(i, 3, (x_i * x_i));
                A.setElement(i, 4, (x_i * y_i));
                A.setElement(i, 5, (y_i * y_i));
                A.setElement(i, 6, (x_i * y_i * y_i));
                A.setElement(i, 7, (x_i * x_i * y_i));
                A.setElement(i, 8, (x_i * x_i * x_i));
                A.setElement(i, 9, (y_i * y_i * y_i));
    
                
                BX.setElement(i, 0, refbx + refxcoords[i]);
                BY.setElement(i, 0, refby + refycoords[i]);

                AT.setElement(0, i, 1);
                AT.setElement(1, i, x_i);
                AT.setElement(2, i, y_i);
                AT.setElement(3, i, x_i * x_i);
                AT.setElement(4, i, x_i * y_i);
                AT.setElement(5, i, y_i * y_i);
                AT.setElement(6, i, x_i * y_i * y_i);
                AT.setElement(7, i, x_i * x_i * y_i);
                AT.setElement(8, i, x_i * x_i * x_i);
                AT.setElement(9, i, y_i * y_i * y_i);
                           
            }
        
            SimpleMatrix M_X = AT.rightMultiply(A);
            SimpleMatrix S_X = AT.rightMultiply(BX);
            SimpleMatrix S_Y = AT.rightMultiply(BY);
     
            
           for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 10; j++) {
                    M_X_B_X.setElement(i, j, M_X.getElement(i, j));
                }
            }
            
            for (int i = 0; i < 10; i++) {
                M_X_B_X.setElement(i, 10, S_X.getElement(i, 0));
            }
            
            for (int i = 0; i < 10; i++) {
                for (int j = 0; j < 10; j++) {
                    M_X_B_Y.setElement(i, j, M_X.getElement(i, j));
                }
            }
            for (int i = 0; i < 10; i++) {
                M_X_B_Y.setElement(i, 10, S_Y.getElement(i, 0));
            }
            
   
            // Each matrix is solved separately, and its column 10 is then read as the ten
            // coefficients.
            M_X_B_X.Jordan();
            M_X_B_Y.Jordan();
   
            cubicX = new double[10];
            cubicY = new double[10];
            
            for (int i = 0; i < 10; i++){
                cubicX[i] = M_X_B_X.getElement(i, 10);
            }
            for (int i = 0; i < 10; i++){
               cubicY[i] = M_X_B_Y.getElement(i, 10);
            }
        
            return true;
        }

     
     /**
      * Builds an (n+3)x(n+4) system for n points. The top-left n×n block holds kernels between the
      * reference-image landmarks, followed by three affine rows and their mirrored columns; the
      * last column holds the moving-image x targets, and the bottom-right 3x3 block is not set
      * here. For n = 4 this is a 7x8 matrix with its right-hand side in column 7. Unknowns 0..n-1
      * are kernel weights and n..n+2 are a0, ax and ay.
      */
     private boolean TPS() {
        SimpleMatrix A_T_K = new SimpleMatrix(pointCount+3, pointCount+4);
 
         tpsWeightsX = new double[pointCount];
         tpsWeightsY = new double[pointCount];

         
        for(int i = 0;  i < pointCount; i++){
            for(int j = 0; j < pointCount; j++){
                    A_T_K.setElement(i, j, tpsKernel(movbx+movxcoords[i],movby+movycoords[i], movbx+movxcoords[j], movby+movycoords[j], stiffness));
                }
            }
        
        
        
          for(int i = 0;  i < pointCount; i++){
                //affin sorok
                A_T_K.setElement(pointCount,i, 1);
                A_T_K.setElement(pointCount+1,i, movbx+movxcoords[i]);
                A_T_K.setElement(pointCount+2,i, movby+movycoords[i]);
                
                //szimmetrikus párjuk
                A_T_K.setElement(i,pointCount, 1);
                A_T_K.setElement(i,pointCount+1, movbx+movxcoords[i]);
                A_T_K.setElement(i,pointCount+2, movby+movycoords[i]);
                //b^T vektor
                A_T_K.setElement(i,pointCount+3, refbx+refxcoords[i]);
            }
          
          // When Jordan() returns 0, a message is shown, and the results below are still read.
          if(A_T_K.Jordan() == 0) IJ.showMessage("Az egyenletrendszer megold\u010f\u017c\u02ddsa sikertelen!");      
         
          //A-T_K megoldása x koordinátákra
          for(int i = 0;  i < pointCount; i++){
           tpsWeightsX[i] = A_T_K.getElement(i,pointCount+3);
            }
          // Rows n, n+1 and n+2 of the last column hold the x affine terms.
          affineX0 = A_T_K.getElement(pointCount,pointCount+3);
          affineXx = A_T_K.getElement(pointCount + 1,pointCount+3);
          affineXy = A_T_K.getElement(pointCount + 2,pointCount+3);
                      
          //A_T_K kernel mátrix újra feltöltése, üres mátrixból: a Jordan() után a jobb alsó 3x3 blokkban
          //egységmátrix, az utolsó három sor jobb oldalán az x affin tagok maradtak
            A_T_K = new SimpleMatrix(pointCount+3, pointCount+4);
            for(int i = 0;  i < pointCount; i++){
            for(int j = 0; j < pointCount; j++){
        A_T_K.setElement(i, j, tpsKernel(movbx+movxcoords[i],movby+movycoords[i], movbx+movxcoords[j], movby+movycoords[j], stiffness));
                     }
        }
            
            for(int i = 0;  i < pointCount; i++){
                //affin sorok
                A_T_K.setElement(pointCount,i, 1);
                A_T_K.setElement(pointCount+1,i, movbx+movxcoords[i]);
                A_T_K.setElement(pointCount+2,i, movby+movycoords[i]);
                
                //szimmetrikus párjuk
                A_T_K.setElement(i,pointCount, 1);
                A_T_K.setElement(i,pointCount+1, movbx+movxcoords[i]);
                A_T_K.setElement(i,pointCount+2, movby+movycoords[i]);
                //b^T vektor
                A_T_K.setElement(i,pointCount+3, refby+refycoords[i]);
            }
            A_T_K.Jordan();
              
            for(int i = 0;  i < pointCount; i++){
           tpsWeightsY[i] = A_T_K.getElement(i,pointCount+3);
            }
          affineY0 = A_T_K.getElement(pointCount,pointCount+3);
          affineYx = A_T_K.getElement(pointCount + 1,pointCount+3);
          affineYy = A_T_K.getElement(pointCount + 2,pointCount+3);

      return true;
      }
    
    
     /**
      * Interpolation with the kernel alone and no affine part: an n×(n+1) system with kernels in
      * the first n columns and targets in column n. The same matrix is reused for y, and every
      * cell is rewritten before the second Jordan(), so nothing from the x solution carries over.
      */
     private boolean Multiquadric() {
        SimpleMatrix A_T_K = new SimpleMatrix(pointCount, pointCount +1);
                    
       mqWeightsX = new double[pointCount];
       mqWeightsY = new double[pointCount];
     
       for(int i = 0;  i < pointCount; i++){
        for(int j = 0; j < pointCount; j++){
        A_T_K.setElement(i, j, multiquadricKernel(movbx+movxcoords[i],movby+movycoords[i], movbx+movxcoords[j], movby+movycoords[j], stiffness));
                    }
        }
              
            for(int i = 0;  i < pointCount; i++){
                // Column n holds the moving-image x targets for the first solve.
                A_T_K.setElement(i,pointCount, refbx+refxcoords[i]);
            }
            
            A_T_K.Jordan();
                   
            //A-T_K megoldása x koordinátákra
            for(int i = 0;  i < pointCount; i++){
              mqWeightsX[i] = A_T_K.getElement(i,pointCount);
            }
     
            //A_T_K kernel mátrix újra feltöltése
            for(int i = 0;  i < pointCount; i++){
              for(int j = 0; j < pointCount; j++){
                A_T_K.setElement(i, j, multiquadricKernel(movbx+movxcoords[i],movby+movycoords[i], movbx+movxcoords[j], movby+movycoords[j], stiffness));
              }
            }
            
            for(int i = 0;  i < pointCount; i++){
                // The right-hand side now holds the moving-image y targets; the kernel block was
                // refilled just above.
                A_T_K.setElement(i,pointCount, refby+refycoords[i]);
            }
            
           A_T_K.Jordan();
            
           for(int i = 0;  i < pointCount; i++){
           mqWeightsY[i] = A_T_K.getElement(i,pointCount);
            }
         
      return true;
  }
}
