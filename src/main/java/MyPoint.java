/**
 * Holds a point as integer base coordinates plus two floating offsets per axis: a committed offset
 * and a pending one. getX and getY report the base plus both offsets, rounded to the nearest
 * integer. finalizeDif folds the pending offset into the committed one, so the reported position
 * stays the same while the pending offset starts again from zero.
 */
public class MyPoint {

    private int x;
    private int y;
    private double difx;
    private double dify;
    private int id;
    private double aktdifx;
    private double aktdify;


    public MyPoint() {
        id=0;
        y=0;
        x=0;
        aktdify=0;
        aktdifx=0;
        dify=0;
        difx=0;
    }

    public MyPoint(int myx, int myy, int id) {
        x=myx;
        y=myy;
        aktdify=0;
        aktdifx=0;
        dify=0;
        difx=0;
        this.id=id;
    }
    public MyPoint(int myx, int myy) {
        x=myx;
        y=myy;
        aktdify=0;
        aktdifx=0;
        dify=0;
        difx=0;
        // The id is -1 when none is given, unlike 0 from the no-argument constructor.
        this.id=-1;

    }

    /**
     * Unlike the three-argument constructor, id comes first here.
     */
    public MyPoint(int id, int x, int y, double difx, double dify) {
        this.x=x;
        this.y=y;
        this.difx=difx;
        this.dify=dify;
        aktdify=0;
        aktdifx=0;
        this.id=id;

    }

    /**
     * Only the base changes, so both offsets still apply on top of it.
     */
    public void setOX(int x){
        this.x=x;
    }

    public void setOY(int y){
        this.y=y;
    }

    public int getOX(){
        return x;
    }

    public int getOY(){
        return y;
    }


    // Current position: original coordinate plus the committed and the pending offset
    public int getX(){
        // Example: x=10, difx=2.3, aktdifx=0.4 gives round(12.7)=13.
        return (int)Math.round(x+difx+aktdifx);
    }
    public int getY(){
        return (int)Math.round(y+dify+aktdify);
    }

    public void setDifX(double difx){
        this.difx=difx;

    }
    public void setDifY(double dify){
        this.dify=dify;
    }

    public void setAktDifX(double aktdifx){
        this.aktdifx=aktdifx;

    }
    public void setAktDifY(double aktdify){
        this.aktdify=aktdify;
    }

    public double getAktDifX(){
        return aktdifx;
    }
    public double getAktDifY(){
        return aktdify;
    }

    // Moves the pending offset into the committed offset
    public void finalizeDif(){
        // Each pending value is added before it is cleared.
        difx=difx+aktdifx;
        aktdifx=0;
        dify=dify+aktdify;
        aktdify=0;
    }

    public double getDifX(){
        return difx;
    }

    public double getDifY(){
        return dify;
    }

    public int getId(){
        return id;
    }

    public void show(){
        // The pending offsets are not printed.
        System.out.println("X:"+x +"  Y:"+y+"  Difx:"+difx+ "  Dify:"+dify);
        System.out.println();
    }

}
