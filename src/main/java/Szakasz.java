//Két rácspont közötti szakasz. A pontokat magukat tárolja, így a hossz mindig az aktuális helyzetükből számolódik.
public class Szakasz {
	private MyPoint p1;
	private MyPoint p2;

	public Szakasz(MyPoint p1, MyPoint p2){
		this.p1 = p1;
		this.p2 = p2;
	}
	public MyPoint getP1(){
		return p1;
	}
	public MyPoint getP2(){
		return p2;
	}
	//A szakasz hossza a pontok aktuális helyzetében
	public double hossz(){
		return Math.sqrt(Math.pow(p1.getX()-p2.getX(),2)+Math.pow(p1.getY()-p2.getY(),2));
	}
	//Igaz, ha mindkét szakasznak ugyanaz a két végpontja, bármilyen sorrendben
	public boolean compareTo(Szakasz s){
		return (p1 == s.p1 && p2 == s.p2) || (p1 == s.p2 && p2 == s.p1);
	}
}
