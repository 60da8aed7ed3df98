/*
 * Estimates how point-placement noise spreads into a per-pixel registration error map over an open
 * ImageJ image, using Monte Carlo simulation. Start reads the settings and the point selection.
 * Each iteration then adds Gaussian noise to the points, fits an affine or rigid transform from
 * the original points to the noisy ones, and adds to every pixel the distance between that pixel
 * and its inverse-mapped position. The running sum is periodically averaged, cut into alternating
 * grey bands of the chosen width and stacked as animation frames. At the end the frames are saved
 * as a GIF, the final bands go into a result image, and they can optionally be overlaid on the
 * input. In point-by-point mode the run waits for the Ok button of the per-point sigma dialog.
 */
import Jama.Matrix;
import Jama.SingularValueDecomposition;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.gui.GUI;
import ij.gui.NewImage;
import ij.gui.PolygonRoi;
import ij.gui.Roi;
import ij.io.FileSaver;
import ij.plugin.PlugIn;
import ij.plugin.frame.PlugInFrame;
import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Random;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts as both the settings window and the listener for its own widgets, so all run state lives in
 * fields that the Start handler fills before the simulation methods read them.
 */
public class Point_Based_Error_Analysis extends PlugInFrame implements PlugIn,ItemListener, ActionListener{

	JFrame sigmaFrame;
	JPanel settingPanelSigma;
	/**
	 * One field per selected point, in selection order, so field i sets the sigma of point i.
	 */
	JTextField[] sigmaTextFields;
	JButton okSigma;
	JButton ok;
	JRadioButton affineRadioButton;
	JRadioButton rigidRadioButton;
	JRadioButton bothRadioButton;
	JCheckBox pointByPointSigmaCheckBox;
	JCheckBox labelCheckBox;
	JCheckBox FuseCheckBox;
	JTextField ImgSizeText;
	JTextField IterNumberText;
	JTextField sigmaText;
	JTextField saveFrequencyText;
	JTextField errorBandText;
	JComboBox imageList;
	
	private static final long serialVersionUID = 1L;
	/**
	 * Window IDs captured when the frame is built; the combo box index maps straight into this
	 * array, so images opened later are not offered.
	 */
	int[] wList;
	/**
	 * Absolute pixel coordinates of the selected points, computed in getCoordinates.
	 */
	int[] pointsX;
	int[] pointsY;
	/**
	 * Coordinates as returned by the polygon selection, relative to its bounding box.
	 */
	int[] pointsXpuffer;
	int[] pointsYpuffer;
	int sizeX;
	int sizeY;
	int numberOfPoints;
	int numberOfIterations = 1000;
	int SaveFrequency = 10;
	int errorBandWidth = 2;
	/**
	 * Top-left corner of the point selection's bounds.
	 */
	int refx;
	int refy;
	/**
	 * Pixel with the smallest accumulated error, set by GetMinTRE and used to anchor the band
	 * labels.
	 */
	int minTREx = 0;
	int minTREy = 0;
	boolean ispointbyPoint = false;
	boolean isFuse = true;
	boolean isAffine = true;
	boolean isLabel = false;
	
	/**
	 * Sum over iterations of each pixel's displacement, indexed [x][y] to match ImageProcessor
	 * float arrays; dividing by the iteration count gives the mean.
	 */
	float[][] TRE;
	/**
	 * Band image of the current mean, holding only 220 or 255 after QuantizeTREimage.
	 */
	float[][] TREiter;
	/**
	 * Noise standard deviation per point, applied equally to x and y.
	 */
	float[] sigmaArray;
	float[] muP;
	float[] muQ;
	float sigma = 2.0f;
	
	double[][] Aarray;
	double[][] d;
	double[][] d_;
	/**
	 * Perturbed coordinates: all x values first (0..n-1), then all y values (n..2n-1), matching
	 * the row order of Aarray.
	 */
	double[] bvector;
	double[] tvector;
	/**
	 * Row-packed copy of Tinv; TRE reads only entries 0-5, the top two rows.
	 */
	double[] tInv;
	
	Matrix A;
	Matrix b;
	Matrix t;
	/**
	 * Only the top two rows are ever set, so the bottom row stays 0 0 1 from the identity.
	 */
	Matrix T = Matrix.identity(3, 3);
	Matrix Tinv = Matrix.identity(3, 3);
	
	ImagePlus img; 
	ImagePlus result; 
	ImageProcessor imp; 
	ImageStack stack;
	
	public Point_Based_Error_Analysis() {	
		
		super("Settings");//set title
		
		wList = WindowManager.getIDList();
		// With no open image the constructor returns before any widget exists, so the frame stays
		// empty and hidden.
		if (wList == null || wList.length < 1){
			IJ.error("One image with at least 3 selected points is required!");
			return;
		}
		
		
		// Titles follow wList order; a window without an image gets an empty title so indices
		// still line up.
		String[] titles = new String[wList.length];
		for (int i=0; i<wList.length; i++) {
			ImagePlus imp = WindowManager.getImage(wList[i]);
			titles[i] = imp!=null?imp.getTitle():"";
		}
									
		JPanel settingPanel = new JPanel ();
		settingPanel.setLayout(new GridLayout(7,2));
		
		ButtonGroup buttonGroup2 = new ButtonGroup();
		affineRadioButton= new JRadioButton ("Affine");
		buttonGroup2.add(affineRadioButton);
		affineRadioButton.setEnabled(true);
		affineRadioButton.setSelected(true);
		affineRadioButton.setBounds(130, 251, 80, 23);
		affineRadioButton.addItemListener(this);
		
		rigidRadioButton= new JRadioButton ("Rigid");
		buttonGroup2.add(rigidRadioButton);
		rigidRadioButton.setBounds(228, 251, 145, 23);
		rigidRadioButton.addItemListener(this);
		
		bothRadioButton= new JRadioButton ("Both");
		buttonGroup2.add(bothRadioButton);
		bothRadioButton.setBounds(228, 251, 145, 23);
		bothRadioButton.addItemListener(this);
		
		settingPanel.add(new JLabel ("Image: "));
		imageList = new JComboBox(titles);
		imageList.setSelectedIndex(0);
		settingPanel.add(imageList);
		
		settingPanel.add(new JLabel ("Number of iterations:"));
		IterNumberText = new JTextField(Integer.toString(this.numberOfIterations));
		settingPanel.add(IterNumberText);
		
		settingPanel.add(new JLabel ("Iteration save frequency for the animation:"));
		saveFrequencyText = new JTextField(Integer.toString(this.SaveFrequency));
		settingPanel.add(saveFrequencyText);
			
		pointByPointSigmaCheckBox = new JCheckBox("Point-by-point sigma");
		pointByPointSigmaCheckBox.addItemListener(this);
		settingPanel.add(new JLabel ("Sigma:"));
		JPanel settingPanel2 = new JPanel ();
		settingPanel2.setLayout(new GridLayout(1,2));
		sigmaText = new JTextField(Float.toString(this.sigma));
		settingPanel2.add(sigmaText);
		settingPanel2.add(pointByPointSigmaCheckBox);
		settingPanel.add(settingPanel2);

		JPanel settingPanel3 = new JPanel ();
		settingPanel3.setLayout(new GridLayout(1,2));
		labelCheckBox= new JCheckBox("Label error bands");
		labelCheckBox.addItemListener(this);
		settingPanel.add(new JLabel ("Error band with (mm):"));
		errorBandText = new JTextField(Integer.toString(this.errorBandWidth));
		settingPanel3.add(errorBandText);
		settingPanel3.add(labelCheckBox);
		settingPanel.add(settingPanel3);
		
		settingPanel.add(affineRadioButton);
		settingPanel.add(rigidRadioButton);

		FuseCheckBox= new JCheckBox("Fuse error band borders and input image");
		FuseCheckBox.addItemListener(this);
		FuseCheckBox.setSelected(true);
		settingPanel.add(FuseCheckBox);
		
		ok = new JButton("Start");
		ok.addActionListener(this);
		settingPanel.add(ok);
		add(settingPanel);
		
		pack();
		GUI.center(this);
		setVisible(true);
	}

	// Accumulates, per pixel, the distance between the pixel and its inverse-transformed position
	private void TRE() {
		// Each pixel (i, j) maps to vx = tInv[0]*i + tInv[1]*j + tInv[2] and vy = tInv[3]*i +
		// tInv[4]*j + tInv[5]. Rather than multiply, the loops start from the translation terms
		// and add tInv[0] and tInv[3] per column and tInv[1] and tInv[4] per row.
		double T11x=0;
		double T12y=tInv[2];
		double T21x=0;
		double T22y=tInv[5];
		double vx,vy;
		
		for (int j = 0; j < this.sizeY; j++) {
			// Reset the x-dependent parts at each row start so column 0 contributes nothing.
			T11x=0;
			T21x=0;
			for (int i = 0; i < this.sizeX; i++) {
				vx=T11x+T12y;
				vy=T21x+T22y;
				// Example: an inverse that shifts by one pixel in x gives vx = i-1, vy = j, adding
				// 1 to every pixel.
				TRE[i][j] += Math.sqrt((vx-i)*(vx-i)+(vy-j)*(vy-j));
				T11x+=tInv[0];
				T21x+=tInv[3];
			}
			T12y+=tInv[1];
			T22y+=tInv[4];
		}
	
	}
	
	/**
	 * Scans the raw sums, not the bands, row by row; strict < keeps the first pixel that reaches
	 * the minimum, so later ties do not replace it.
	 */
	private void GetMinTRE() {
		double min = Double.MAX_VALUE;
		
		for (int j = 0; j < this.sizeY; j++) {
			for (int i = 0; i < this.sizeX; i++) {
				if(TRE[i][j]<min){
					min=TRE[i][j];
					minTREx=i;
					minTREy=j;
				}
			}
		}
	
	}
	
	/**
	 * Fits the six affine parameters that map each original point onto its perturbed copy in
	 * bvector.
	 */
	private boolean SolveAffineRegistration() {
		
		// Rows 0..n-1 are the x equations [x y 1 0 0 0] and rows n..2n-1 the y equations [0 0 0 x
		// y 1]; the unset entries stay 0 from array creation.
		Aarray= new double[2*this.numberOfPoints][6];
	 
	    for (int i = 0; i < this.numberOfPoints; i++) {
	    	Aarray[i][0] = this.pointsX[i];
			Aarray[i][1] = this.pointsY[i];
			Aarray[i][2] = 1;
		}
	    for (int i = this.numberOfPoints; i < 2*this.numberOfPoints; i++) {
	    	Aarray[i][3] = this.pointsX[i-this.numberOfPoints];
			Aarray[i][4] = this.pointsY[i-this.numberOfPoints];
			Aarray[i][5] = 1;
		}
	    
	    tvector= new double [6];
	    A = new Matrix(Aarray);
		b = new Matrix(bvector,1);
		t = new Matrix(tvector,1); 
		
		try{
			// With exactly 3 points A is 6x6 and is solved exactly. With more points A is taller
			// than wide and Jama's inverse solves by QR, giving the least-squares fit. Either way
			// a rank-deficient system, such as collinear points, throws and is caught below.
			t=A.inverse().times(b.transpose());
		}catch(Exception e){
			//Singular Matrix
			IJ.error("Avoid coolinear points (Singular matrix)!");
			return false;
		}	
		
		// t holds a11, a12, tx, a21, a22, ty in that order, copied into the top two rows of T.
		T.set(0, 0, t.get(0, 0));
		T.set(0, 1, t.get(1, 0));
		T.set(0, 2, t.get(2, 0));
		T.set(1, 0, t.get(3, 0));
		T.set(1, 1, t.get(4, 0));
		T.set(1, 2, t.get(5, 0));
	
		// TRE measures how far the inverse moves each pixel, so only tInv is read afterwards.
		Tinv=T.inverse();
		tInv=Tinv.getRowPackedCopy();
		
		return true;
	}

	/**
	 * Fits a rotation plus translation by SVD. Both point sets are centred on their centroids, H =
	 * X·Yᵀ is decomposed as U S Vᵀ, and R = V·diag(1, det(V·Uᵀ))·Uᵀ. The det term flips the second
	 * axis when plain V·Uᵀ would be a reflection, so R has determinant +1. Unlike the affine fit,
	 * this method returns true on every path.
	 */
	private boolean SolveRigidRegistration() {
		muP = new float[2];
		muQ = new float[2];
		double [][] x = new double[2][this.numberOfPoints];
		double [][] y = new double[2][this.numberOfPoints];
		double t1,t2;
		
		for (int i = 0; i < this.numberOfPoints; i++) {
			muP[0]+=this.pointsX[i];	
			muP[1]+=this.pointsY[i];
			muQ[0]+=this.bvector[i];
			muQ[1]+=this.bvector[i+this.numberOfPoints];
		}
		// The division needs a nonzero count, which getCoordinates ensures with its minimum of 3
		// points.
		muP[0]/=this.numberOfPoints;
		muP[1]/=this.numberOfPoints;
		muQ[0]/=this.numberOfPoints;
		muQ[1]/=this.numberOfPoints;
		
		for (int i = 0; i < this.numberOfPoints; i++) {
			y[0][i]=this.bvector[i]-muQ[0];
			y[1][i]=this.bvector[i+this.numberOfPoints]-muQ[1];
			x[0][i]=this.pointsX[i]-muP[0];
			x[1][i]=this.pointsY[i]-muP[1];
		}		
		Matrix X = new Matrix(x);
		Matrix Y = new Matrix(y);
	
		Matrix H = X.times(Y.transpose());	
			
		SingularValueDecomposition SVD = new SingularValueDecomposition(
				H);

		Matrix U = SVD.getU();
		Matrix V = SVD.getV();

		Matrix I1 = Matrix.identity(2, 2);
		I1.set(1, 1, (V.times(U.transpose()).det()));
		Matrix R = V.times(I1).times(U.transpose());
		
		// The translation puts the original centroid onto the perturbed one: t = muQ − R·muP.
		t1=(muQ[0]-(R.get(0, 0)*muP[0]+R.get(0, 1)*muP[1]));
		t2=(muQ[1]-(R.get(1, 0)*muP[0]+R.get(1, 1)*muP[1]));
		
		T.set(0, 0, R.get(0, 0));
		T.set(0, 1, R.get(0, 1));
		T.set(0, 2, t1);
		T.set(1, 0, R.get(1, 0));
		T.set(1, 1, R.get(1, 1));
		T.set(1, 2, t2);
		
		Tinv=T.inverse();
		tInv=Tinv.getRowPackedCopy();
		
		
		return true;
	} 

	/**
	 * Each call allocates a fresh bvector and a new Random without a fixed seed, so runs differ.
	 * The x and y noise for point i are drawn independently with mean 0 and standard deviation
	 * sigmaArray[i].
	 */
	private void PerturbPoints() {
		bvector= new double [2*this.numberOfPoints];
		Random r = new Random();
		for (int i = 0; i < this.numberOfPoints; i++) {
			bvector[i] = this.pointsX[i] + r.nextGaussian()*this.sigmaArray[i];
			bvector[i+this.numberOfPoints] = this.pointsY[i] + r.nextGaussian()*this.sigmaArray[i];
		}
		
	}

	/**
	 * Turns the mean error into alternating bands: mean = TRE/numberOfIter, band =
	 * round(mean/errorBandWidth); even bands get 220, odd bands 255. Example with width 2: a mean
	 * of 3.2 gives 1.6, which rounds to 2 (even), so 220; a mean of 2.4 gives 1.2, which rounds to
	 * 1, so 255. Because of rounding, band 0 only covers means below half a width.
	 */
	private void QuantizeTREimage(int numberOfIter) {
		for (int i = 0; i < this.sizeX; i++) {
			for (int j = 0; j < 	this.sizeY; j++) {
				TREiter[i][j]=TRE[i][j]/numberOfIter;
				TREiter[i][j]=Math.round(TREiter[i][j]/this.errorBandWidth);
				if((int)TREiter[i][j]%2==0)
					TREiter[i][j] = 255-35;
				else
					TREiter[i][j] = 255;
			}
		}
		
	}
	
	/**
	 * Writes the animation stack as a GIF to the given path, relative to the working directory,
	 * and shows it. It then draws the final bands into the result image, optionally labelling each
	 * band along the row of the least-error pixel.
	 */
	private void SaveResult(String gifPath, String animationName) {
		// The final mean is quantized first, so Fusion draws the bands of the last iteration.
		QuantizeTREimage(numberOfIterations);
		if (this.isFuse)
			Fusion();
		FileSaver saveGif = new FileSaver(new ImagePlus("MyStack", stack));
		saveGif.saveAsGif(gifPath);	
			
		ImagePlus animation = new ImagePlus(animationName,stack);
		animation.show();
		
		ImageProcessor imp2 = result.getProcessor();
		// The result image holds 8-bit pixels, and the band values 220 and 255 both fit in that
		// range.
		imp2.setFloatArray(TREiter);
		if(isLabel){
			GetMinTRE();
			imp2.setColor(128);
			imp2.drawString("0-"+this.errorBandWidth, minTREx-5, minTREy);
			imp2.drawOval(minTREx, minTREy, 1, 1);
			float currentIndex = TREiter[minTREx][minTREy];
			int count=1;
			// Labels walk along row minTREy toward the farther edge: rightward when the minimum
			// lies in the left half, otherwise leftward.
			if (minTREx<this.sizeX/2){
				// The inner while skips pixels of the current band. At each change a new band
				// starts, and its range (count-1)·w to count·w is written beside it; with w = 2
				// the second band reads 2-4.
				for (int i = minTREx; i < this.sizeX; i++) {
					while(currentIndex==TREiter[i][minTREy]&&++i<this.sizeX);
					if(i>=this.sizeX)
						break;						
					currentIndex = TREiter[i][minTREy];
					count++;
					imp2.drawOval(i+9, minTREy, 1, 1);
					imp2.drawString((count-1)*this.errorBandWidth+"-"+count*this.errorBandWidth, i+6, minTREy);
				}
			}else{
				for (int i = minTREx; i > 0; i--) {
					while(currentIndex==TREiter[i][minTREy]&&--i>=0);
					if(i<0)
						break;						
						
					currentIndex = TREiter[i][minTREy];
					count++;
					imp2.drawOval(i+9, minTREy, 1, 1);
					imp2.drawString((count-1)*this.errorBandWidth+"-"+count*this.errorBandWidth, i-6, minTREy);
				}
			}
		}
		// Points are drawn last, in black with their 1-based index, so they sit on top of the
		// labels.
		imp2.setColor(0);
		for (int j = 0; j < this.numberOfPoints; j++) {
			imp2.drawOval(pointsX[j], pointsY[j], 1, 1);
			imp2.drawString(j+1+"", pointsX[j], pointsY[j]);
		}
		
		result.updateAndDraw();
	}
	
	/**
	 * Marks band borders over the input image. A pixel becomes grey 225 when its band differs from
	 * the pixel to its right or the one below; otherwise it keeps the input value. RGB input goes
	 * into a new ColorProcessor with yellow point marks; any other type is drawn into a new 8-bit
	 * image through float arrays.
	 */
	private void Fusion() {	
		float currentColor=0;
		if(img.getType()==ImagePlus.COLOR_RGB ){
			ColorProcessor cp = new ColorProcessor(this.sizeX,this.sizeY);
			img.getProcessor();
			int [] border={225,225,225};
			// The loops stop one short of each edge because they compare against i+1 and j+1.
			for (int i = 0; i < this.sizeX-1; i++) {
				for (int j = 0; j < this.sizeY-1; j++) {
					cp.putPixel(i, j, img.getPixel(i,j));
					currentColor=TREiter[i][j];
						if(TREiter[i+1][j]!=currentColor){
							cp.putPixel(i, j, border);
							continue;
						}						
						if (TREiter[i][j+1]!=currentColor){
							cp.putPixel(i, j, border);
							continue;
						}
				}
			}
			// The last row and the last column, which the loop above skips, are copied as they are.
			for (int i = 0; i < this.sizeX; i++) {
				// For the last column j starts at 0, so the whole column is copied; for every
				// other column only the last row is.
				for (int j= (i == this.sizeX-1 ? 0 : this.sizeY-1); j < this.sizeY; j++) {
					cp.putPixel(i, j, img.getPixel(i,j));
				}
			}
			cp.setColor(new Color(255, 255, 0));
			for (int j = 0; j < this.numberOfPoints; j++) {
				cp.drawOval(pointsX[j], pointsY[j], 1, 1);
				cp.drawString(j+1+"", pointsX[j], pointsY[j]);
			}
			ImagePlus fusedImage = new ImagePlus("Fusion", cp);
	     	fusedImage.show();	
	     	
		}else{
			ImagePlus fusedImage = NewImage.createByteImage("Fusion", this.sizeX, this.sizeY, 1, NewImage.FILL_WHITE);
			
			ImageProcessor impFused = fusedImage.getProcessor();
			ImageProcessor impInput = img.getProcessor();
			float [][] fused = impFused.getFloatArray();
			// getFloatArray returns [x][y] arrays, the same layout as TREiter, so the indices are
			// shared.
			float [][] input = impInput.getFloatArray();
			for (int i = 0; i < this.sizeX-1; i++) {
				for (int j = 0; j < this.sizeY-1; j++) {
					currentColor=TREiter[i][j];
					fused[i][j]=input[i][j]; 
					if(TREiter[i+1][j]!=currentColor){	
						fused[i][j]=225;
						continue;
					}				
					if (TREiter[i][j+1]!=currentColor){
						fused[i][j]=225;
						continue;
					}
				}
			}
			for (int i = 0; i < this.sizeX; i++) {
				for (int j= (i == this.sizeX-1 ? 0 : this.sizeY-1); j < this.sizeY; j++) {
					fused[i][j]=input[i][j];
				}
			}
			impFused.setFloatArray(fused);
			for (int j = 0; j < this.numberOfPoints; j++) {
				impFused.drawOval(pointsX[j], pointsY[j], 1, 1);
				impFused.drawString(j+1+"", pointsX[j], pointsY[j]);
			}
	     	fusedImage.show();	
		}
		
     	
	}
		
	/**
	 * Reads the chosen image's point selection into pointsX/pointsY. It returns false with a
	 * message when the selection is not of point type or has fewer than 3 points.
	 */
	private boolean getCoordinates() {
		Roi refroi = null;
		Rectangle refrect = null;
		int type;
	     	
	    	// Any exception inside, such as a null selection when none exists or a failed cast,
	    	// ends in the generic message below.
	    	try{
	    		refroi = this.img.getRoi();
	    		type = refroi.getType();
	    		if (type != Roi.POINT){
	    			IJ.error("Point selection required!");
	    			return false;
	    		}
	    		refrect=refroi.getBounds();
				refx=refrect.x;
				refy=refrect.y;
				PolygonRoi refp = (PolygonRoi) refroi;
				this.numberOfPoints = refp.getNCoordinates();
				if (this.numberOfPoints < 3){
					IJ.error("At least 3 point required!");
					return false;
				}
				// Polygon coordinates are relative to the selection bounds, so refx and refy are
				// added to get image coordinates.
				this.pointsXpuffer = refp.getXCoordinates();
				this.pointsYpuffer = refp.getYCoordinates();
				this.pointsX = new int[this.numberOfPoints];
				this.pointsY = new int[this.numberOfPoints];
				for (int i = 0; i < this.numberOfPoints; i++){
					this.pointsX[i] = this.pointsXpuffer[i] +  refx;
					this.pointsY[i] = this.pointsYpuffer[i] +  refy;
				}
				return true;
	    	}catch (Exception e) {
	    		IJ.error("Please select at least 3 points!");
	    		return false;
			}
		}

	 /**
	  * Copies every widget's state into the flags on any change, whichever widget fired; if
	  * neither Affine nor Rigid is selected, isAffine keeps its previous value.
	  */
	 public void itemStateChanged(ItemEvent e) {
		  if (affineRadioButton.isSelected())
			  isAffine=true;
		  else if (rigidRadioButton.isSelected())
			  isAffine=false;
		  
		  if (pointByPointSigmaCheckBox.isSelected())
			  ispointbyPoint=true;
		  else
			  ispointbyPoint=false;
		  
		  if (FuseCheckBox.isSelected())
				  isFuse=true;
			  else
				  isFuse=false;
		  
		  if (labelCheckBox.isSelected())
				  isLabel=true;
			  else
				  isLabel=false;
	 }
	 
	/**
	 * okSigma runs the simulation with per-point sigmas; ok (Start) reads the settings and either
	 * opens the sigma dialog or runs at once with one sigma for every point.
	 */
	public void actionPerformed(ActionEvent e) {
	
		// okSigma exists only after Start has set the image size, the points and sigmaArray, and
		// this branch depends on that state.
		if(e.getSource()== okSigma ){
			result = NewImage.createByteImage("Result", this.sizeX, this.sizeY, 1, NewImage.FILL_WHITE);
	    	result.show();
	    	for (int i = 0; i < this.numberOfPoints; i++) {
	    		// Each value is read before its field is replaced by a new one holding the default
	    		// sigma.
	    		this.sigmaArray[i] = Float.parseFloat(sigmaTextFields[i].getText());
	    		settingPanelSigma.add(new JLabel (i+1+". point: "));
	    		sigmaTextFields[i] = new JTextField(Float.toString(this.sigma));
	    		settingPanelSigma.add(sigmaTextFields[i]);
			}
	    	sigmaFrame.setVisible(false);
			
			stack = new ImageStack(this.sizeX,this.sizeY);
    		// Monte Carlo loop: perturb the points, fit a transform, accumulate the errors, and
    		// every SaveFrequency iterations add an animation frame.
    		for (int i = 0; i < this.numberOfIterations; i++) {    			
				PerturbPoints();
				if(this.isAffine){
					if(SolveAffineRegistration()==false){
						result.hide();
						return;
					}
				}else{
					if(SolveRigidRegistration()==false){
						result.hide();
						return;
					}
				}
				TRE();
				result.setTitle(i+1+". iteration...");		
				// Frames are taken at iterations 1, 1+f, 1+2f and so on; 1000 iterations with f =
				// 10 give 100 frames, the last at iteration 991.
				if(i%this.SaveFrequency==0){
					// Passing i+1 shows the mean over the iterations run so far.
					QuantizeTREimage(i+1);
					ImagePlus puffer = NewImage.createByteImage(i+1+"", this.sizeX, this.sizeY, 1, NewImage.FILL_WHITE);
					ImageProcessor ip = puffer.getProcessor();
					ip.setFloatArray(TREiter);
					for (int j = 0; j < this.numberOfPoints; j++) {
						ip.drawOval(pointsX[j], pointsY[j], 1, 1);
						ip.drawString(j+1+"", pointsX[j], pointsY[j]);
					}
					ip.drawString(i+1+"", 20, 20);
					puffer.updateImage();
					stack.addSlice(i+1+"",ip);
				}
			}
    		if(this.isAffine)
				SaveResult("./AffineAnimation.gif", "Affine error iterations");
			else
				SaveResult("./RigidAnimation.gif", "Rigid error iterations");
    	}if(e.getSource()== ok ){
    		// The index is checked against wList because the combo box was built from it.
    		int selectedIndex = imageList.getSelectedIndex();
    		img = selectedIndex<wList.length?WindowManager.getImage(wList[selectedIndex]):null;
    		if (img!=null)
   				imp = img.getProcessor();
   	    	else{
   	    		imp = null;
   	    		IJ.error("One image with at least 3 selected points is required!");
   	    		return;
   	    	}
    		this.sizeX=img.getWidth();
    		this.sizeY=img.getHeight();
    		
    		// Non-numeric text makes these parses throw NumberFormatException, so the handler
    		// stops before any run starts.
    		numberOfIterations = Integer.parseInt(IterNumberText.getText());		
    		this.sigma = Float.parseFloat(sigmaText.getText());
    		this.SaveFrequency  = Integer.parseInt(saveFrequencyText.getText());
    		this.errorBandWidth = Integer.parseInt(errorBandText.getText());
    		this.numberOfPoints=0;
    				
    		// Fresh sums are allocated on every Start so a new run does not add onto the previous
    		// one.
    		TRE = new float[this.sizeX][this.sizeY];
    		TREiter = new float[this.sizeX][this.sizeY];
    		
    		// Must follow the size setup and precede sigmaArray, whose length is the point count
    		// found here.
    		if (getCoordinates()==false)
    			return;
    		
    		sigmaArray = new float[numberOfPoints];
    		// In point-by-point mode the run is deferred; the okSigma branch above carries it on
    		// once the dialog is confirmed.
    		if(this.ispointbyPoint){ 		
	    		sigmaFrame = new JFrame("Sigma");
	    		settingPanelSigma = new JPanel();
	    		settingPanelSigma.setLayout(new GridLayout(this.numberOfPoints+1,2));
	    		sigmaTextFields = new JTextField[this.numberOfPoints];
	    		okSigma = new JButton("Ok");
	    		okSigma.addActionListener(this);
	    		for (int i = 0; i < this.numberOfPoints; i++) {
	    			settingPanelSigma.add(new JLabel (i+1+". point: "));
	    			sigmaTextFields[i] = new JTextField(Float.toString(this.sigma));
	    			settingPanelSigma.add(sigmaTextFields[i]);
	    			
				}
	    		settingPanelSigma.add(new JLabel (""));
	    		settingPanelSigma.add(okSigma);
	    		
	    		sigmaFrame.add(settingPanelSigma);
	    		Point p = this.getLocation();
	    		p.x+=40;
	    		p.y+=40;
	    		sigmaFrame.setLocation(p);
	    		sigmaFrame.pack();
	    		sigmaFrame.setVisible(true);
	    			    		
	    	}else{
	    		for (int i = 0; i < this.numberOfPoints; i++) 
	    					this.sigmaArray[i] = this.sigma;
	    		result = NewImage.createByteImage("Result", this.sizeX, this.sizeY, 1, NewImage.FILL_WHITE);
		    	result.show();
				stack = new ImageStack(this.sizeX,this.sizeY);
	    		for (int i = 0; i < this.numberOfIterations; i++) {    			
					PerturbPoints();
					if(this.isAffine){
						if(SolveAffineRegistration()==false){
							return;
						}
					}else{
						if(SolveRigidRegistration()==false){
							return;
						}
					}
					TRE();
					result.setTitle(i+1+". iteration...");		
					if(i%this.SaveFrequency==0){
						QuantizeTREimage(i+1);
						ImagePlus puffer = NewImage.createByteImage(i+1+"", this.sizeX, this.sizeY, 1, NewImage.FILL_WHITE);
						ImageProcessor ip = puffer.getProcessor();
						ip.setFloatArray(TREiter);
						for (int j = 0; j < this.numberOfPoints; j++) {
							ip.drawOval(pointsX[j], pointsY[j], 1, 1);
							ip.drawString(j+1+"", pointsX[j], pointsY[j]);
						}
						ip.drawString(i+1+"", 20, 20);
						puffer.updateImage();
						stack.addSlice(i+1+"",ip);
					}
				}
	    		// The GIF name depends on the model, so affine and rigid runs write separate
	    		// files.
	    		if(this.isAffine)
					SaveResult("./AffineAnimation.gif", "Affine error iterations");
				else
					SaveResult("./RigidAnimation.gif", "Rigid error iterations");
	    	}
    	}
		
	}

}
