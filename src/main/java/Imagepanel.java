import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.JPanel;

public class Imagepanel extends JPanel{
	
	private static final long serialVersionUID = 4770878989225507192L;
	private BufferedImage img = null;		//Szerkesztés alatt álló kép
	private BufferedImage originalimg = null;	//Szerkesztés elõtti kép
	private WritableRaster raster = null;		//A szerkesztés alatt álló kép raszteres képe
	private WritableRaster originalraster = null;	//A szerkesztés elõtti kép raszteres képe
	private boolean isShow = true;		//Rács látsszon-e
	/**
	 * range, gridPoint, lockPoint and data are static, so all panels share them, and each
	 * constructor replaces data.
	 */
	private static int range = 30;		//Rács cellái közötti méret 30*30 -as mezõk alapértelmezetten
	private Color color;				//Rács színe
	private int imgX = 0;				//Kép kezdõ x koordinátája
	private int imgY = 0;				//Kép kezdõ y koordinátája
	private static int gridPoint = 0;	//Rácspont amitt aktuálisan használunk
	private static int lockPoint = 0;	//Rögzített rácspont
	private static Container data;		//Rácspontok konténer amiben tárolna õket
	private boolean inside = false;		//Bennevan-e valamelyik rácspontban az egérmutató
	private boolean lockinside = false;		//A rögzített pontok (lock pontok) körzetében van/nincs
	private int gridx = 60;				//Rácspont x koordinátája
	private int gridy = 60;				//Rácspont y koordinátája
	private boolean draggel=false;		//Kép mozgatás alatt vagyunk-e
	private boolean developer=true;		//Fejlesztõi módban van-e a megjelenítõ osztály
	private double szigma = 30;			//A szigma értéke a gaussos mozgatásnál
	private boolean oblinear;			//Lineáris vagy gaussos mozgatás
	private double area=60;				//A terület lineáris esetén
	private int szigmaMul=3;			//Hány szigmányi távolságig hat a gaussos mozgatás
	private int smin;					//Slider ben a szigmaMul le lehetséges értéke	
	private int smax;					//SZigmaMul felsõ értéke
	private int lmin;					//Slider ben mozgatható linearea min értéke
	private int lmax;					//Slider ben mozgatható linearea max értéke
	private int gmin;					//Slider ben mozgatható gauss szárának szélessége min értéke
	private int gmax;					//Slider ben mozgatható gauss szárának szélessége max értéke
	private Jordan jordan;				//A Jordan osztály
	private boolean showGridPoint=true;//rácspont virtuális legyen-e megjelenítve
	private Color gridPointColor;		//A rácspont színe
	

	
	public Imagepanel(){
		img = null;
		color = new Color(0,0,255);
		gridPointColor=new Color(255,0,0);
		data = new Container();
		jordan=new Jordan(); 
	}
	//Rács megjelenítésének beállítása
	public void setShow(boolean isShoww){
		isShow = isShoww;
	}
	public void saveGridPoint(){
		gridx=data.getP(gridPoint).getX();
		gridy=data.getP(gridPoint).getY();
	}
	public void setRange(int rrange){
		range = rrange;
	}
	//Rács színének beállítása
	public void setColor(Color color){
		this.color = color;
	}
	//Új kép beállítása, a rácsméret és a mozgatási paraméterek alapértékeinek kiszámítása
	public void resetImage(BufferedImage imgg){
		img = imgg;
		// Some PNG layouts are read with a custom type, which no BufferedImage can be made with, so
		// such an image is drawn into an RGB copy first, which can also be saved as JPEG.
		if(img.getType() == BufferedImage.TYPE_CUSTOM){
			img = new BufferedImage(imgg.getWidth(), imgg.getHeight(), BufferedImage.TYPE_INT_RGB);
			img.getGraphics().drawImage(imgg, 0, 0, null);
		}
		originalimg = new BufferedImage(img.getWidth(),img.getHeight(),img.getType());
		originalimg.setData(img.getData());
		raster = img.getRaster();
		originalraster = originalimg.getRaster();

		data.setImageSize(img.getWidth(), img.getHeight());
		setRange(Math.round(img.getWidth()/18));
		setLinear(Math.round(img.getWidth()/7));
		setSzigma(Math.round((img.getWidth()/6+10)/2));
	}
	public BufferedImage getImage(){
		return img;
	}
	//ÚJRAKESZÍTI A KÉPEKET ILLETVE EZEKET BEÁLLÍTJA A MEGFELELÕ PARANCSOKBAN. Szûkebb mint a resetImage
	private void resetImageAfterLoadingAProject(BufferedImage imgg){

		originalimg = imgg;
		originalraster = imgg.getRaster();
		img = new BufferedImage(originalimg.getWidth(),originalimg.getHeight(),originalimg.getType());
		img.setData(originalimg.getData());
		raster = img.getRaster();
		

		data.setImageSize(imgg.getWidth(), imgg.getHeight());
	}
	//Betöltés után minden roi-ra lefuttatja a doit-ot és újrarajzolja a torzított képet
	private void updateImageAfterLoadingAProject(){
		for(int i = 0; i < data.getRoiSize(); i++){
			ROI r = data.getRoi(i);
			r.doit();
			
			jordan.set(r.getlt(),r.getrt(),r.getrb(),r.getlb());
			
			Matrix mat = jordan.solve();
			if(mat != null){
				fillPoligon(mat, r);
			}
		}
	}
	//A sliderek határértékeinek eltárolása
	public void setPanelSettings(int smin, int smax, int lmin, 
							int lmax, int gmin, int gmax){
		this.smin=smin;
		this.smax=smax;
		this.lmin=lmin;
		this.lmax=lmax;
		this.gmin=gmin;
		this.gmax=gmax;
	}
	
	
	/**
	 * Writes one line per section, in this order: data type, height, width, band count and image
	 * type; all pixel samples; five values per grid point (id, OX, OY, DifX, DifY); vertical id
	 * list; horizontal id list; range, area, szigma, szigmaMul; the six slider limits; five UI
	 * states; the current grid point. openProject reads the lines back in exactly this order, so
	 * both methods must change together.
	 */
	public boolean saveProject(File savedFile){
		SampleModel sm = originalraster.getSampleModel();
		int datat = sm.getDataType();
		int datah = sm.getHeight();
		int datab = sm.getNumBands();
		int dataw = sm.getWidth();
		int imgtype=originalimg.getType();
		
		int[] da = new int[originalimg.getWidth()*originalimg.getHeight()*datab];
		// getPixels returns samples row by row with the bands of each pixel side by side, so da
		// holds width*height*bands values.
		da=originalraster.getPixels(0,0,originalimg.getWidth(),originalimg.getHeight(), da);
		
		
		try{
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(savedFile)));
			pw.print(datat+" ");
			pw.print(datah+" ");
			pw.print(dataw+" ");
			pw.print(datab+" ");
			pw.print(imgtype+"\n");
			for(int i = 0; i < da.length;i++){
				pw.print(da[i]+" ");
			}
			pw.print("\n");
			for(int k = 0; k < data.getPSize(); k++){
				MyPoint p = data.getP(k);
				pw.print(p.getId()+" ");
				pw.print(p.getOX()+" ");
				pw.print(p.getOY()+" ");
				pw.print(p.getDifX()+" ");
				pw.print(p.getDifY()+" ");
			}
			pw.print("\n");
			for(int k = 0; k < data.getVSize(); k++){
				pw.print(data.getV(k)+" ");
			}
			pw.print("\n");
			for(int k = 0; k < data.getHSize(); k++){
				pw.print(data.getH(k)+" ");
			}
			pw.print("\n");
			pw.print(range+" ");
			pw.print(area+" ");
			pw.print(szigma+" ");
			pw.print(szigmaMul+" ");
			pw.print("\n");
			pw.print(smin+" ");
			pw.print(smax+" ");
			pw.print(lmin+" ");
			pw.print(lmax+" ");
			pw.print(gmin+" ");
			pw.print(gmax+" ");
			pw.print("\n");
			pw.print(Program.getShowOption1State()+" ");//showGrid STates
			pw.print(Program.getGridColorState()+" ");//gridColorState
			pw.print(Program.getGridPointColorState()+" ");//gridPointState
			pw.print(Program.getGridPointInState()+" ");
			pw.print(Program.getGaussOptionItemState()+" ");//linear or gauss
			pw.print("\n");
			pw.print(gridPoint);
			pw.print("\n");
			pw.flush();
			pw.close();
			// PrintWriter keeps write errors to itself, so a full disk is only seen here.
			if(pw.checkError()) throw new Exception();
		}catch(Exception e){System.out.println("Hiba a projekt ment\u00e9sekor"); return false;}
		return true;
	}
	public boolean openProject(File openFile){
		int datat=0, datah=0, dataw = 0, datab=0, imgtype=0;
		BufferedReader brf = null;
		try{
			TreeMap<Integer, MyPoint> points = new TreeMap<Integer, MyPoint>();
			LinkedList<Integer> vertical = new LinkedList<Integer>();
			LinkedList<Integer> horizontal = new LinkedList<Integer>();
			brf = new BufferedReader(new FileReader(openFile));
			String s=brf.readLine();
			StringTokenizer st = new StringTokenizer(s);
				datat = Integer.parseInt(st.nextToken());
				datah = Integer.parseInt(st.nextToken());
				dataw = Integer.parseInt(st.nextToken());
				datab = Integer.parseInt(st.nextToken());
				imgtype=Integer.parseInt(st.nextToken());
				// The pixel line must not hold more than width*height*bands values; extra tokens
				// throw, the catch below turns that into a false return.
				int[] da = new int[dataw*datah*datab];
				s=brf.readLine();
				st = new StringTokenizer(s);
				for(int j = 0; st.hasMoreTokens();j++){
					da[j]=Integer.parseInt(st.nextToken());
				}
				s=brf.readLine();
				st = new StringTokenizer(s);
			int tempRange=0, tempSzigmaMul=0;
			double tempArea=0d, tempSzigma=0d;
			int tsmin=0,tsmax=0,tlmin=0,tlmax=0,tgmin=0,tgmax=0;
			// Every point takes five tokens; a short last group throws and the load fails.
			while(st.hasMoreTokens()){
				int id = Integer.parseInt(st.nextToken());
				int x = Integer.parseInt(st.nextToken());
				int y = Integer.parseInt(st.nextToken());
				double difx = Double.parseDouble(st.nextToken());
				double dify = Double.parseDouble(st.nextToken());
				points.put(id, new MyPoint(id, x, y, difx, dify));
			}
			s=brf.readLine();
			st = new StringTokenizer(s);
			while(st.hasMoreTokens()){
				vertical.add(Integer.parseInt(st.nextToken()));
			}
			s=brf.readLine();
			st = new StringTokenizer(s);
			while(st.hasMoreTokens()){
				horizontal.add(Integer.parseInt(st.nextToken()));
			}
			s=brf.readLine();
			st = new StringTokenizer(s);

				tempRange=Integer.parseInt(st.nextToken());
				tempArea=Double.parseDouble(st.nextToken());
				tempSzigma=Double.parseDouble(st.nextToken());
				tempSzigmaMul=Integer.parseInt(st.nextToken());
				s=brf.readLine();
				st = new StringTokenizer(s);

					tsmin=Integer.parseInt(st.nextToken());
					tsmax=Integer.parseInt(st.nextToken());
					tlmin=Integer.parseInt(st.nextToken());
					tlmax=Integer.parseInt(st.nextToken());
					tgmin=Integer.parseInt(st.nextToken());
					tgmax=Integer.parseInt(st.nextToken());
					s=brf.readLine();
					st = new StringTokenizer(s);

				boolean showGrid=Boolean.parseBoolean(st.nextToken());//showGrid STates
				int tempgridColor =Integer.parseInt(st.nextToken());//gridColorState
				int tempgridPointColor =Integer.parseInt(st.nextToken());//gridPointState
				boolean showGridPoint=Boolean.parseBoolean(st.nextToken());//showGridPoint
				boolean isSetGauss=Boolean.parseBoolean(st.nextToken());
				s=brf.readLine();
				st = new StringTokenizer(s);
				int tempGridPoint=Integer.parseInt(st.nextToken());
			brf.close();
			// Rebuilds the saved layout: each pixel is datab samples wide and each row is
			// datab*dataw samples wide, with band i at offset i. For 3 bands and width 4, a row
			// spans 12 ints.
			DataBuffer db = new DataBufferInt(da,da.length);
				int bo[] = new int[datab];
				for(int i = 0; i < datab;i++){bo[i]=i;}
			SampleModel sampleModel = new ComponentSampleModel(datat,dataw,datah,datab,datab*dataw,bo);
			WritableRaster wraster = Raster.createWritableRaster(sampleModel, db, null);
			BufferedImage temp = new BufferedImage(dataw, datah, imgtype);
			temp.setData(wraster);
			// A project without grid points is rejected here, before the panel is changed, so the
			// shown image and grid stay.
			if(points.isEmpty()) throw new Exception();
			// The image must be in place before the settings are applied, because the grid size
			// slider's listener rebuilds a regular grid on it, and before the ROIs are built and
			// redrawn, because fillPoligon reads originalraster and writes raster. The saved grid
			// points are restored after that, so they are the grid that stays.
			this.resetImageAfterLoadingAProject(temp);
			Program.setSettings(showGrid,tempgridColor,tempgridPointColor,
					showGridPoint,isSetGauss,tsmin,tsmax,tempRange,tlmin,
					tlmax,(int)tempArea,tgmin,tgmax,
					(int)tempSzigma,tempSzigmaMul);
			data.clearAll();
			// Ids are walked from the smallest to the largest key.
			for(int i = points.firstKey();i <= points.lastKey(); i++){
				data.addP(i, points.get(i));
			}
			for(int i = 0; i < vertical.size(); i++){
				data.addV(vertical.get(i));
			}
			for(int i = 0; i < horizontal.size(); i++){
				data.addH(horizontal.get(i));
			}
			data.defineRois();
			this.updateImageAfterLoadingAProject();
			setRange(tempRange);
			setLinear(tempArea);
            setSzigma(tempSzigma);
            setSzigmaMul(tempSzigmaMul);
            setShowGridPoint(showGridPoint);
            // The file stores the Gauss flag, while oblinear means linear, hence the negation.
            setmodType(!isSetGauss);
            gridPoint=tempGridPoint;
            
            
			setShow(showGrid);	//showGrid STates
			// Maps a saved menu index to a fixed grid color; any other index falls back to blue.
			switch(tempgridColor){//gridColorState
		         case 0: this.setColor(new Color(0,0,255)); break;//blue
		         case 1: this.setColor(new Color(255,255,255)); break;//white
		         case 2: this.setColor(new Color(255,255,255)); break;// white
		         case 3: this.setColor(new Color(0,255,0)); break;//green
		         case 4: this.setColor(new Color(250,0,0)); break;//red
		         case 5: this.setColor(new Color(0,0,0)); break;//black
		         default:this.setColor(new Color(0,0,250)); break;
		         }
			// Same mapping for the grid point color; unknown indices fall back to red.
			switch(tempgridPointColor){
		         case 0: this.setGridPointColor(new Color(0,0,250)); break;//blue
		         case 1: this.setGridPointColor(new Color(255,255,255)); break;//white
		         case 2: this.setGridPointColor(new Color(255,255,255)); break;// white
		         case 3: this.setGridPointColor(new Color(0,255,0)); break;//green
		         case 4: this.setGridPointColor(new Color(255,0,0)); break;//red
		         case 5: this.setGridPointColor(new Color(0,0,0)); break;//black
		         default:this.setGridPointColor(new Color(255,0,0)); break;
		         }


			this.repaint();
		}catch(Exception e){System.out.println("Hiba a projekt olvas\u00e1sa sor\u00e1n"); System.out.println(e.toString());return false;}
		finally{try{if(brf != null) brf.close();}catch(Exception e){}}
		return true;
	}
	//RAcspont szinet állít
	public void setGridPointColor(Color color) {
		this.gridPointColor = color;
	}
	//rácspontok megjelenésére
	public void setShowGridPoint(boolean show){
		showGridPoint=show;
	}
	//kép mozgatás alatt vagyunk
	public void setdrag(boolean drag){
		this.draggel=drag;
	}
	//fejlesztõi mód beállítása
	public void setDeveloperMode(boolean dev){
		this.developer=dev;
	}
	//Setter meghataarozásra linearis esetén
	public void setLinear(double area){
		this.area=area;
	}
	//szigma mul beallitása
	public void setSzigmaMul(int szigmaMul){
		this.szigmaMul=szigmaMul;
	}
	//szigma beallitása
	public void setSzigma(double szigma){
		this.szigma=szigma;
	}
	//lineáris (true) vagy gaussos mozgatás kiválasztása
	public void setmodType(boolean oblinear){
		this.oblinear=oblinear;
	}
	//Rácsvonalak kirajzolása
	public static void drawGrid(Graphics2D g,int width,int height, int imgX, int imgY){
		for(int i = 0; i < data.getHSize()-1;i++){
			if(data.getH(i) != -1 && data.getH(i+1) != -1){
			MyPoint first = data.getP(data.getH(i));
			MyPoint second = data.getP(data.getH(i+1));
			g.drawLine(first.getX()+imgX, first.getY()+imgY, second.getX()+imgX, second.getY()+imgY);
			}
		}
		for(int j = 0; j < data.getVSize()-1;j++){
			if(data.getV(j) != -1 && data.getV(j+1) != -1){
			MyPoint first = data.getP(data.getV(j));
			MyPoint second = data.getP(data.getV(j+1));
			g.drawLine(first.getX()+imgX, first.getY()+imgY, second.getX()+imgX, second.getY()+imgY);
			}
		}

	}
	//Az aktuális rácspont mozgatása az egér pozíciójára
	public void updatePoint(int x,int y){
		MyPoint point = data.getP(gridPoint);
		double oldAktDifX=point.getAktDifX();
		double oldAktDifY=point.getAktDifY();
		point.setAktDifX(x-(point.getOX()+point.getDifX())-imgX);
		point.setAktDifY(y-(point.getOY()+point.getDifY())-imgY);
		if(!inside || !data.isInShape() || point.getX() < 0 || point.getX() > img.getWidth() 
				||point.getY()<0 || point.getY()>img.getHeight()){	//Ha a pont kikerülne a területrõl, visszaállítja az elõzõ eltolást
			point.setAktDifX(oldAktDifX);
			point.setAktDifY(oldAktDifY);
		}
		roiUpdateByDragging();
		 
	}
	//Miutan elengedtuk az egerevt a változik illetve az értékek rögzitve veszik x,y koodinátákat pedig alapokra állitja(differencia helyére). Ezt miutan elengedetük az egeret hajtanmá meg. 
	public void finalizeDif(){
		data.finalizeModifing();
	}
	//POnt mozgatása utna a roi frissitése(linenaris additiv gauss. Majd a doit futtatása)
	private void roiUpdateByDragging(){
		if(oblinear)
			data.modifyLinear();
		else 
			data.modifyGauss(szigma);
		data.modifyLockPoints(szigma, szigmaMul);
			for(int i = 0; i < data.getRoiSize(); i++){
				if(data.getRoi(i).getUsage())
					data.getRoi(i).doit();
		}
	}
	//Módosítások mentése az eredeti képre, vagy a kép visszaállítása az eredetibõl
	public void saveChangeOnImg(boolean save){
		// true commits the edits into the original; false discards them by copying the original
		// back.
		if(save){
			originalimg.setData(img.getData());
			originalraster=originalimg.getRaster();
			}
			else {
				img.setData(originalimg.getData());
				raster=img.getRaster();
				}
	}
	//Visszállit ugy minta grid fel lenne véve, de egyik rácspont sincs készítve a képpont sincs mozgatvan
	public void resetGrid(){
		// Clears only the committed differences; the original positions stay as they are.
		for(int i = 0; i < data.getPSize(); i++){
			data.getP(i).setDifX(0);
			data.getP(i).setDifY(0);
		}
	}
	//Rácspontok létrehozása range lépésközzel, a vízszintes és függõleges sorok, majd a roi-k felépítése
	public void countPoints(){
		data.clearAll();
		int c = 0;
		for(int i = 0; i < img.getHeight(); i+=range){
			for(int j = 0; j < img.getWidth(); j+=range){
				data.addP(c, new MyPoint(j, i, c));
				data.addH(c);
				c++;
			}
			data.addP(c, new MyPoint(img.getWidth(), i, c));
			data.addH(c);
			c++;
			// -1 ends a row in the horizontal list, so drawGrid draws no line from one row's last
			// point to the next row's first.
			data.addH(-1);
		}
		for(int j = 0; j < img.getWidth(); j+=range){
			data.addP(c, new MyPoint(j, img.getHeight(), c));
			data.addH(c);
			c++;
		}
		data.addP(c, new MyPoint(img.getWidth(), img.getHeight(), c));
		data.addH(c);
		data.addH(-1);
		// Points per row, counting the edge column. For width 100 and range 30 that is x = 0, 30,
		// 60, 90, 100, and ceil(100/30)+1 = 5.
		int piecesInRow = (int) Math.ceil((double)img.getWidth()/range)+1;
		for(int i = 0; i < piecesInRow; i++){
			// Column i takes every piecesInRow-th id starting at i, and each column is closed by
			// -1.
			for(int j = i; j < data.getPSize(); j += piecesInRow){
				data.addV(j);
			}
			data.addV(-1);
		}
		data.defineRois();
	}
	//Az aktuális rácspont újraszámítása a mentett gridx, gridy pozíció alapján
	public void updateGridPoint(){
		// gridx and gridy are image coordinates; imgX and imgY are added because countGridpoint
		// subtracts them again.
		countGridpoint(gridx+imgX, gridy+imgY);
	}
	//LAckPoints-t (rögzített pontok) adja hozzá azt a pontot, amihez a legkesebeb távolság tartozik
	public void countLockPoint(int x, int y){
		double dif=2000000d;
		int item=lockPoint;
		if(data.getPSize()==0){
			return;
		}
		for(int i = 0; i <data.getPSize(); i++){
			double temp=Math.sqrt((Math.pow((x-data.getP(i).getX()-imgX),2))+(Math.pow((y-data.getP(i).getY()-imgY),2)));
				if(temp<dif){
					dif=temp;
					item=i;
					if(temp<10){
						lockinside=true;
					}
				}
			}
		lockPoint=item;	
		data.lockAdd(lockPoint);
	}
	//RÁCSPONTNAK LEGKÖZELEBBI P0NTHOZ LEGKSIEBB TÁVOLSÁGUT KERES, illetve ezen pont szomszédságait kamerja át utána az inside változó az akkor igaz ha az igen közel vagy bennevan a kép területében
	public void countGridpoint(int x, int y){
		double dif=2000000d;
		int item=gridPoint;
		if(data.getPSize()==0){
			return;
		}
		for(int i = 0; i <data.getPSize(); i++){
				double temp=Math.sqrt((Math.pow((x-data.getP(i).getX()-imgX),2))+(Math.pow((y-data.getP(i).getY()-imgY),2))); //x0,y0 hol vagyunk x1,y1 hol van pont
				if(temp<dif){
					dif=temp;
					item=i;
					if(temp<10){
						inside=true;
					}
				}
			}
		gridPoint=item;	//A legközelebbi rácspont lesz az aktuális
		data.neighbourhood(gridPoint);
		data.defineSegments(gridPoint);
		if(oblinear){
		data.searchinArea(area,gridPoint);
		}
		else{data.searchinArea(szigma*szigmaMul, gridPoint);
		}
		}
	//frissits az inside stetus
	public void setInside(boolean b) {
		inside = b;
	}
	//Minden roi befoglaló téglalapjának újraszámítása
	public void updateRectangles() {
		for(int i = 0; i < data.getRoiSize(); i++){
			data.getRoi(i).doit();
		}
	}
	//A roi sokszögét kitölti az eredeti kép transzformált pixeleivel
    private void fillPoligon(Matrix mat, ROI r){
        ArrayList<Integer> interp = new ArrayList<Integer>();
        Matrix newP;
        int[] co = new int[originalraster.getNumBands()];
        for(int i = r.getb1().getY(); i <=r.getb4().getY(); i++){
            interp.clear();
            interp = r.getIntersections(i);
            int db=0;
            int k = -1;
            // 1000000000 means no crossing is left on this row.
            int intersection=1000000000;
            
            /* 1. Legkisebb x metszespont kikeresese
             */

            for(int t = 0; t < interp.size();t++){
                if(interp.get(t) < intersection){
                    intersection = interp.get(t);
                    k = t;
                }
            }
            if(k != -1)
                interp.remove(k);
                
            /* Feltoltes  
             */
            
            
            for(int j = r.getb1().getX(); j < r.getb2().getX(); j++){
                if(j < intersection && db%2!=0 && interp.size()!=1){
                    newP = mat.specmul(j, i, 1);
                    int x = (int)Math.ceil(newP.getElement(0, 0));
                    int y = (int)Math.ceil(newP.getElement(1, 0));
                    
                    if(x < img.getWidth() && x >= 0 && y >= 0 && y < img.getHeight()){
                        co = originalraster.getPixel(x, y, co);
                        raster.setPixel(j, i, co);
                    }
                }
                else if(j == intersection){
                    db++;
                    k = -1;
                    newP = mat.specmul(j, i, 1);
                    int x = (int)Math.ceil(newP.getElement(0, 0));
                    int y = (int)Math.ceil(newP.getElement(1, 0));
                    
                    if(x < img.getWidth() && x >= 0 && y >= 0 && y < img.getHeight()){
                        co = originalraster.getPixel(x, y, co);
                        raster.setPixel(j, i, co);
                    }
                    
                    /* Kovetkezo legkisebb x metszespont kikeresese
                     */
                    intersection = 1000000000;
                    for(int t = 0; t < interp.size(); t++){
                        if(interp.get(t) < intersection){
                            intersection = interp.get(t);
                            k = t;
                        }
                    }
                    if(k != -1)
                        interp.remove(k);
                }
            }
        }
    }
    //Az aktív, nem szinguláris roi-k újrarajzolása mozgatás közben
    private void redrawUsedRois(Graphics2D g2){
        for(int i = 0; i < data.getRoiSize(); i++){
        	ROI r = data.getRoi(i);
            if(r.getUsage() && !r.isSingular()){
                jordan.set(r.getlt(), r.getrt(), r.getrb(), r.getlb());
                Matrix mat = jordan.solve();
                if(mat != null){
                    fillPoligon(mat, r);
                }
            }
        }
    }

    //Rögzítlet pontok kirajzoalása
	private static void drawLockPoint(Graphics2D g, int x ,int y, Color color){
		// Lock points use the inverse of the grid point color, so they stand out from it.
		g.setColor(new Color((255-color.getRed()),(255-color.getGreen()),(255-color.getBlue())));
		for(int i = 0; i < data.lockSize(); i++){
			g.drawOval(data.lockGet(i).getX() + x -5, data.lockGet(i).getY() + y - 5, 10, 10);
			g.drawLine(data.lockGet(i).getX() + x -5, data.lockGet(i).getY() + y - 5,
					  data.lockGet(i).getX() + x +5, data.lockGet(i).getY() + y + 5);	
			g.drawLine(data.lockGet(i).getX() + x -5, data.lockGet(i).getY() + y + 5,
					  data.lockGet(i).getX() + x +5, data.lockGet(i).getY() - 5 + y);	
		}
	}
	//VIRTUÁLIS RÁCSPONT KIRAJZOÁLÁSA
	private static void drawGridPoint(Graphics2D g, int x ,int y, Color color){ 
		g.setColor(color);
		g.fillOval(data.getP(gridPoint).getX() + x -4, data.getP(gridPoint).getY() + y - 4, 8, 8);
	}
	
	//PANEL RAJZOÁSA
	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		
		if(img != null){
			// Centers the image in the panel, or pins it to 0 when the panel is smaller. For a
			// panel 800 wide and an image 541 wide, imgX is 129. Hit tests use these offsets, so
			// they depend on the last paint.
			imgX = (int)Math.ceil((getSize().width-img.getWidth(this))/2);
			imgY = (int)Math.ceil((getSize().height-img.getHeight(this))/2);
			if(imgX < 0)
				imgX = 0;
			if(imgY < 0)
				imgY = 0;
			g2.drawImage(img, imgX, imgY,this);
	        if(draggel){
	            redrawUsedRois(g2);
	        }	
	        
			if(isShow){
			g2.setColor(color);
			drawGrid(g2,img.getWidth(this), img.getHeight(this), imgX, imgY);
			}
			if(showGridPoint)
				drawGridPoint(g2,imgX,imgY,gridPointColor);
			drawLockPoint(g2,imgX,imgY,gridPointColor);
			if(developer){
				g2.setColor(new Color(1,255,1));
			}
		}
	}

}
