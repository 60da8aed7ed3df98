import java.util.ArrayList;

//Egy rácscella négy sarokponttal (bal felső, jobb felső, jobb alsó, bal alsó), a befoglaló téglalapjával
public class ROI {
	private MyPoint lt;
	private MyPoint rt;
	private MyPoint rb;
	private MyPoint lb;
	private MyPoint b1;				//Befoglaló téglalap bal felső sarka
	private MyPoint b2;				//Befoglaló téglalap jobb felső sarka
	private MyPoint b4;				//Befoglaló téglalap bal alsó sarka
	private boolean usage = false;	//Újra kell-e rajzolni mozgatás közben
	private boolean singular;		//Három sarok egy egyenesre esik-e

	public ROI(MyPoint lt, MyPoint rt, MyPoint rb, MyPoint lb){
		this.lt = lt;
		this.rt = rt;
		this.rb = rb;
		this.lb = lb;
		doit();
	}
	public MyPoint getlt(){
		return lt;
	}
	public MyPoint getrt(){
		return rt;
	}
	public MyPoint getrb(){
		return rb;
	}
	public MyPoint getlb(){
		return lb;
	}
	public MyPoint getb1(){
		return b1;
	}
	public MyPoint getb2(){
		return b2;
	}
	public MyPoint getb4(){
		return b4;
	}
	public boolean getUsage(){
		return usage;
	}
	public void setUsage(boolean usage){
		this.usage = usage;
	}
	public boolean isSingular(){
		return singular;
	}
	//A befoglaló téglalap és a szingularitás újraszámítása a sarkok aktuális helyzetéből
	public void doit(){
		int minx = Math.min(Math.min(lt.getX(), rt.getX()), Math.min(rb.getX(), lb.getX()));
		int maxx = Math.max(Math.max(lt.getX(), rt.getX()), Math.max(rb.getX(), lb.getX()));
		int miny = Math.min(Math.min(lt.getY(), rt.getY()), Math.min(rb.getY(), lb.getY()));
		int maxy = Math.max(Math.max(lt.getY(), rt.getY()), Math.max(rb.getY(), lb.getY()));
		b1 = new MyPoint(minx, miny);
		b2 = new MyPoint(maxx, miny);
		b4 = new MyPoint(minx, maxy);
		singular = Tools.irany(lt, rt, rb) == 0 || Tools.irany(rt, rb, lb) == 0
				|| Tools.irany(rb, lb, lt) == 0 || Tools.irany(lb, lt, rt) == 0;
	}
	//Az y sor metszéspontjai a négy oldallal. Minden oldal a [kisebb y, nagyobb y) félig nyílt
	//tartományán számít, így egy közös sarok egyszer szerepel; a vízszintes oldalak kimaradnak.
	public ArrayList<Integer> getIntersections(int y){
		ArrayList<Integer> ret = new ArrayList<Integer>();
		MyPoint[] c = {lt, rt, rb, lb};
		for(int i = 0; i < 4; i++){
			MyPoint p = c[i];
			MyPoint q = c[(i+1)%4];
			if(p.getY() != q.getY() && y >= Math.min(p.getY(), q.getY()) && y < Math.max(p.getY(), q.getY())){
				double x = p.getX() + (double)(y-p.getY())*(q.getX()-p.getX())/(q.getY()-p.getY());
				ret.add((int)Math.round(x));
			}
		}
		return ret;
	}
}
