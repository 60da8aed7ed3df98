// LU felbontás, permutált sor. 

public class LU {
	
	
	
	private MyPoint p1;
	private MyPoint p2;
	private MyPoint p3;
	private MyPoint p4;
	private MyPoint q1;
	private MyPoint q2;
	private MyPoint q3;
	private MyPoint q4;
	private Matrix A; 
	private Matrix B;
	private Matrix G;

	private Matrix L;
	private Matrix U;
	private Matrix P;
	private Matrix trafm;
	private boolean haveto;
	private boolean singular;
	
	/**
	 * Until a set call, A and B hold only zeros, so solve returns null.
	 */
	public LU() {
		
		this.A = new Matrix(8,8);
		this.B = new Matrix(8,1);
		this.L = new Matrix(8,8);
		this.U = new Matrix(8,8);
		this.P = new Matrix(8,8);
		this.G = new Matrix(8,8);
		this.trafm = new Matrix (3,3);
	}
	
	public LU(MyPoint p1, MyPoint p2, MyPoint p3, MyPoint p4, MyPoint q1, MyPoint q2, MyPoint q3, MyPoint q4) {
		
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
		this.q1 = q1;
		this.q2 = q2;
		this.q3 = q3;
		this.q4= q4;
		this.A = new Matrix(8,8);
		this.B = new Matrix(8,1);
		this.L = new Matrix(8,8);
		this.U = new Matrix(8,8);
		this.P = new Matrix(8,8);
		this.G = new Matrix(8,8);
		this.trafm = new Matrix (3,3);
		// All four p points must be non-null, since fillAandB reads them immediately.
		fillAandB();
		
	}
	
	/**
	 * Both overloads rebuild A, B and G from p1..p4.
	 */
	public void set(MyPoint p1, MyPoint p2, MyPoint p3, MyPoint p4, MyPoint q1, MyPoint q2, MyPoint q3, MyPoint q4) {
		
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
		this.q1 = q1;
		this.q2 = q2;
		this.q3 = q3;
		this.q4= q4;
		
		fillAandB();
		
	}
	
	public void set(MyPoint p1, MyPoint p2, MyPoint p3, MyPoint p4) {
		
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
		
		fillAandB();
		
	}
	
	/**
	 * Uses the same equation layout as Jordan, split into an 8x8 coefficient matrix A and a
	 * right-hand side B. G keeps a copy of A, which solve factors.
	 */
	private void fillAandB() {
		
		
		A.setElement(0, 0, p1.getX());
		A.setElement(0, 1, p1.getY());
		A.setElement(0, 2, 1);
		A.setElement(0, 3, 0);
		A.setElement(0, 4, 0);
		A.setElement(0, 5, 0);
		A.setElement(0, 6, -1*p1.getX()*p1.getOX());
		A.setElement(0, 7, -1*p1.getY()*p1.getOX());
		
		
		A.setElement(1, 0, p2.getX());
		A.setElement(1, 1, p2.getY());
		A.setElement(1, 2, 1);
		A.setElement(1, 3, 0);
		A.setElement(1, 4, 0);
		A.setElement(1, 5, 0);
		A.setElement(1, 6, -1*p2.getX()*p2.getOX());
		A.setElement(1, 7, -1*p2.getY()*p2.getOX());
		
		
		A.setElement(2, 0, p3.getX());
		A.setElement(2, 1, p3.getY());
		A.setElement(2, 2, 1);
		A.setElement(2, 3, 0);
		A.setElement(2, 4, 0);
		A.setElement(2, 5, 0);
		A.setElement(2, 6, -1*p3.getX()*p3.getOX());
		A.setElement(2, 7, -1*p3.getY()*p3.getOX());
		
		
		A.setElement(3, 0, p4.getX());
		A.setElement(3, 1, p4.getY());
		A.setElement(3, 2, 1);
		A.setElement(3, 3, 0);
		A.setElement(3, 4, 0);
		A.setElement(3, 5, 0);
		A.setElement(3, 6, -1*p4.getX()*p4.getOX());
		A.setElement(3, 7, -1*p4.getY()*p4.getOX());
		
		
		A.setElement(4, 0, 0);
		A.setElement(4, 1, 0);
		A.setElement(4, 2, 0);
		A.setElement(4, 3, p1.getX());
		A.setElement(4, 4, p1.getY());
		A.setElement(4, 5, 1);
		A.setElement(4, 6, -1*p1.getX()*p1.getOY());
		A.setElement(4, 7, -1*p1.getY()*p1.getOY());
		
		
		A.setElement(5, 0, 0);
		A.setElement(5, 1, 0);
		A.setElement(5, 2, 0);
		A.setElement(5, 3, p2.getX());
		A.setElement(5, 4, p2.getY());
		A.setElement(5, 5, 1);
		A.setElement(5, 6, -1*p2.getX()*p2.getOY());
		A.setElement(5, 7, -1*p2.getY()*p2.getOY());
		
		
		A.setElement(6, 0, 0);
		A.setElement(6, 1, 0);
		A.setElement(6, 2, 0);
		A.setElement(6, 3, p3.getX());
		A.setElement(6, 4, p3.getY());
		A.setElement(6, 5, 1);
		A.setElement(6, 6, -1*p3.getX()*p3.getOY());
		A.setElement(6, 7, -1*p3.getY()*p3.getOY());
		
		
		A.setElement(7, 0, 0);
		A.setElement(7, 1, 0);
		A.setElement(7, 2, 0);
		A.setElement(7, 3, p4.getX());
		A.setElement(7, 4, p4.getY());
		A.setElement(7, 5, 1);
		A.setElement(7, 6, -1*p4.getX()*p4.getOY());
		A.setElement(7, 7, -1*p4.getY()*p4.getOY());
		
		
		
		// B holds OX values in rows 0-3 and OY values in rows 4-7, matching the row order of A.
		B.setElement(0, 0, p1.getOX());
		B.setElement(1, 0, p2.getOX());
		B.setElement(2, 0, p3.getOX());
		B.setElement(3, 0, p4.getOX());
		B.setElement(4, 0, p1.getOY());
		B.setElement(5, 0, p2.getOY());
		B.setElement(6, 0, p3.getOY());
		B.setElement(7, 0, p4.getOY());
		
		G = A.copy();
	}
	
	//Az A mátrix osztása L és U mátrixokra
	private void divideInto() {
		
		// Splits the factors stored in A: multipliers below the diagonal go to L with a unit
		// diagonal, and the rest goes to U. Must run after LUdecomp.
		for (int i = 0 ; i < A.rows ; i++) {
			for (int j = 0 ; j< A.columns ; j++) {
				
				if (j<i) {
					L.setElement(i, j, A.getElement(i, j));
					U.setElement(i, j, 0);
					
				}
				else if (j == i) {
					L.setElement(i, j, 1);
					U.setElement(i, j, A.getElement(i, j));
				}
				else {
					L.setElement(i, j, 0);
					U.setElement(i, j, A.getElement(i, j));
				}
				
			}
			
		}
		
		
	}
	
	//Előrehaladó behelyettesítés
	private Matrix forwardSub(Matrix B){
		
		// Solves L*Y = B top-down. The diagonal of L is 1 from divideInto, so the division is by
		// 1.
		Matrix Y = new Matrix(8,1);
		
		for (int i = 0; i < 8; i++) {
			double szumma = 0;
			
			for (int k = 0; k<= i-1; k++) {
				szumma +=  L.getElement(i, k)*Y.getElement(k, 0);
			}
			
			double temp = 1/L.getElement(i, i)*(B.getElement(i, 0)-szumma);
			Y.setElement(i, 0, temp);
		
			
		}
		
		return Y;
	}
	
	
	
	// Hátrahaladó behelyettesítés
	private Matrix backwardSub(Matrix Y) {
		
		// Solves U*X = Y bottom-up. An unknown whose U diagonal is zero is set to 0 instead of
		// being divided.
		Matrix X = new Matrix(8,1);
		
		
		for(int i = 7; i >= 0; i--) {
			
			double szumma = 0;
			
			for(int k = i + 1 ; k < 8; k++) {
				
				
			
				szumma += U.getElement(i, k)*X.getElement(k, 0);
			}
			double temp;
			if (U.getElement(i, i) != 0)
			 temp = 1/U.getElement(i, i)*(Y.getElement(i, 0) - szumma);
			
			else
				temp = 0;
			
			
			X.setElement(i, 0, temp);
		}
		return X;
	}
	
	
	// Sorok olyan cseréje, hogy az A mátrix nem szinguláris mátrixot vegyen fel (minden főátlóban szereplő elem ne zérus legyen).
	private void rowschange() {
		
		// For each zero diagonal entry, swaps in the row below with the largest absolute entry in
		// that column; if all of them are zero, the rows stay. P gets the same swap so B can be
		// permuted to match.
		for (int i = 0 ; i< A.rows ; i++) {
			
			if(A.getElement(i, i) == 0) {
				
				int row = 0;
				double item = 0;
				
			for (int j = i+1 ; j<A.rows ; j++) {
				
				
				
					if(item<Math.abs(A.getElement(j, i))) { 
						item = Math.abs(A.getElement(j, i));
						row  = j;
					}
				
			}
			if (item != 0) {
			for(int k=0 ; k<A.columns; k++) {
				
				double temp = P.getElement(row, k);
				P.setElement(row, k, P.getElement(i,k));
				P.setElement(i, k, temp);

				
				
				double temp2 = A.getElement(row, k);
				A.setElement(row, k, A.getElement(i,k));
				A.setElement(i, k, temp2);
				
				
			}
			}
			
			
		} 
			
		}
	}
	
	// LU felbontás végrehajtása. 
	private boolean LUdecomp() {
		// Returns false only when every entry below the diagonal is zero. haveto records whether
		// any diagonal entry was zero before factoring.
		int n = A.columns;
		int m = A.rows;
		haveto = false;
		singular = true;
		
		// Ellenőrzés, hogy az A mátrix nem szinguláris mátrixot leíró mátrix. 
		for(int i = 0 ; i<m; i++) {
		if(A.getElement(i, i) ==0) haveto = true;
		
		for(int h= i+1; h<n; h++) {
			if(A.getElement(h, i)!=0) singular = false;
		}
		}
		if(singular==true) return false;
		else {
		// Row swaps must happen before elimination, because the multipliers stored in A assume the
		// final row order.
		if(haveto) this.rowschange();
		
		// LU felbontás álrehoz
		for (int k = 0; k<n-1; k++) {
			
			for (int i = k+1; i<m; i++) {
				// In-place elimination: the multiplier replaces A(i,k). A zero pivot skips the
				// division and leaves the entry as it is.
				if(A.getElement(k, k)!=0) A.setElement(i, k , A.getElement(i, k)/A.getElement(k, k));
				
				for (int j = k+1; j<n; j++) {
					A.setElement(i,j, A.getElement(i, j) - A.getElement(i, k)*A.getElement(k, j));
				}
			}
	
		}
		}
		
		return true;
	} 
	
	
	//A mátrix transzponália
	private Matrix transpose (Matrix source) {
		

		// Expects a square source, since each mirrored pair is swapped in one pass over the upper
		// triangle.
		Matrix result = new Matrix(source.columns, source.rows);
		
		for (int i = 0; i < source.rows ; i++) {
			
			result.setElement(i, i, source.getElement(i, i));
			for(int j = i+1; j < source.columns ; j++) {
				
				double temp = source.getElement(i, j);
				result.setElement(i, j, source.getElement(j, i));
				result.setElement(j, i, temp);
				
				}
		}
		return result;
	}
	
	
	// Transzformációs mátrix mátrix előállítása
	public Matrix solve() {
		
		
		// Order matters here: LUdecomp factors A in place, divideInto reads that result, and B is
		// permuted by P only when swaps occurred. A is taken afresh from G and P reset to identity,
		// so each solve starts with no row swaps recorded and solve can be called again.
		A = G.copy();
		for (int i = 0; i < P.rows ; i++) {
			for (int j = 0 ; j<P.columns ; j++) {
				
				
				if(i==j)
				P.setElement(i, j, 1);
				else
				P.setElement(i, j, 0);
			
			
		}
	}
		if (LUdecomp() == false) return null;
		else {
		divideInto();
		Matrix solution = new Matrix(8,1);
	
		// The B field stays as set; the permuted vector is a new one.
		Matrix PB = B;
		if (haveto == true) 
			
			PB =P.mul(B);
		
			solution = this.backwardSub(this.forwardSub(PB));
			
			// trafm is a field, so every solve returns the same object, overwritten.
			trafm.setElement(0, 0, solution.getElement(0, 0));
			trafm.setElement(0, 1, solution.getElement(1, 0));
			trafm.setElement(0, 2, solution.getElement(2, 0));
			
			
			trafm.setElement(1, 0, solution.getElement(3, 0));
			trafm.setElement(1, 1, solution.getElement(4, 0));
			trafm.setElement(1, 2, solution.getElement(5, 0));
			
			
			trafm.setElement(2, 0, solution.getElement(6, 0));
			trafm.setElement(2, 1, solution.getElement(7, 0));
			trafm.setElement(2, 2, 1);
			
			
		
			return trafm;	
		}
	}
	
	
}
