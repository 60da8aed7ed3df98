//Geometriai segédfüggvények a rács ellenőrzéséhez
public class Tools {
	//Igaz, ha a két szakasz mindkettőjük belsejében lévő pontban metszi egymást.
	//Közös végpont, önmagával vett pár és egy egyenesbe eső szakaszok esetén hamis.
	public static boolean SzakaszParMetsz(Szakasz a, Szakasz b){
		long d1 = irany(a.getP1(), a.getP2(), b.getP1());
		long d2 = irany(a.getP1(), a.getP2(), b.getP2());
		long d3 = irany(b.getP1(), b.getP2(), a.getP1());
		long d4 = irany(b.getP1(), b.getP2(), a.getP2());
		return d1*d2 < 0 && d3*d4 < 0;
	}
	//A c pont melyik oldalán van az a-b egyenesnek: a vektoriális szorzat előjele
	static long irany(MyPoint a, MyPoint b, MyPoint c){
		long v = (long)(b.getX()-a.getX())*(c.getY()-a.getY()) - (long)(b.getY()-a.getY())*(c.getX()-a.getX());
		return Long.signum(v);
	}
}
