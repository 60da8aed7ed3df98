/**
 * Builds and solves the linear system for a 3x3 projective transform from four point pairs. set
 * writes one x-equation and one y-equation per point into the augmented 8x9 matrix A, using
 * getX/getY as the input and getOX/getOY as the target. solve runs gaussJordan on A in place and
 * packs the eight unknowns into a 3x3 matrix whose last entry is fixed to 1. set must run before
 * solve, and G is filled with the same coefficients but no right-hand column.
 */
public class Jordan {
	
	/**
	 * Rows 0-3 are the x-equations and rows 4-7 the y-equations; columns 0-7 hold the coefficients
	 * of the unknowns and column 8 the right-hand side.
	 */
	Matrix A = new Matrix(8,9);
	Matrix G = new Matrix(8,8);
	public void set (MyPoint p1, MyPoint p2, MyPoint p3, MyPoint p4){
		
		
		// Each x-row encodes x*u0 + y*u1 + u2 - x*OX*u6 - y*OX*u7 = OX; for a point at (2,3) with
		// OX 5 the row is 2, 3, 1, 0, 0, 0, -10, -15 | 5.
		A.setElement(0, 0, p1.getX());
		A.setElement(0, 1, p1.getY());
		A.setElement(0, 2, 1);
		A.setElement(0, 3, 0);
		A.setElement(0, 4, 0);
		A.setElement(0, 5, 0);
		A.setElement(0, 6, -1*p1.getX()*p1.getOX());
		A.setElement(0, 7, -1*p1.getY()*p1.getOX());
		A.setElement(0, 8, p1.getOX());
		
		A.setElement(1, 0, p2.getX());
		A.setElement(1, 1, p2.getY());
		A.setElement(1, 2, 1);
		A.setElement(1, 3, 0);
		A.setElement(1, 4, 0);
		A.setElement(1, 5, 0);
		A.setElement(1, 6, -1*p2.getX()*p2.getOX());
		A.setElement(1, 7, -1*p2.getY()*p2.getOX());
		A.setElement(1, 8, p2.getOX());
		
		A.setElement(2, 0, p3.getX());
		A.setElement(2, 1, p3.getY());
		A.setElement(2, 2, 1);
		A.setElement(2, 3, 0);
		A.setElement(2, 4, 0);
		A.setElement(2, 5, 0);
		A.setElement(2, 6, -1*p3.getX()*p3.getOX());
		A.setElement(2, 7, -1*p3.getY()*p3.getOX());
		A.setElement(2, 8, p3.getOX());
		
		A.setElement(3, 0, p4.getX());
		A.setElement(3, 1, p4.getY());
		A.setElement(3, 2, 1);
		A.setElement(3, 3, 0);
		A.setElement(3, 4, 0);
		A.setElement(3, 5, 0);
		A.setElement(3, 6, -1*p4.getX()*p4.getOX());
		A.setElement(3, 7, -1*p4.getY()*p4.getOX());
		A.setElement(3, 8, p4.getOX());
		
		// The y-rows repeat the pattern with OY and move the x, y, 1 block to columns 3-5, so
		// unknowns 3-5 enter only the y-equations.
		A.setElement(4, 0, 0);
		A.setElement(4, 1, 0);
		A.setElement(4, 2, 0);
		A.setElement(4, 3, p1.getX());
		A.setElement(4, 4, p1.getY());
		A.setElement(4, 5, 1);
		A.setElement(4, 6, -1*p1.getX()*p1.getOY());
		A.setElement(4, 7, -1*p1.getY()*p1.getOY());
		A.setElement(4, 8, p1.getOY());
		
		A.setElement(5, 0, 0);
		A.setElement(5, 1, 0);
		A.setElement(5, 2, 0);
		A.setElement(5, 3, p2.getX());
		A.setElement(5, 4, p2.getY());
		A.setElement(5, 5, 1);
		A.setElement(5, 6, -1*p2.getX()*p2.getOY());
		A.setElement(5, 7, -1*p2.getY()*p2.getOY());
		A.setElement(5, 8, p2.getOY());
		
		A.setElement(6, 0, 0);
		A.setElement(6, 1, 0);
		A.setElement(6, 2, 0);
		A.setElement(6, 3, p3.getX());
		A.setElement(6, 4, p3.getY());
		A.setElement(6, 5, 1);
		A.setElement(6, 6, -1*p3.getX()*p3.getOY());
		A.setElement(6, 7, -1*p3.getY()*p3.getOY());
		A.setElement(6, 8, p3.getOY());
		
		A.setElement(7, 0, 0);
		A.setElement(7, 1, 0);
		A.setElement(7, 2, 0);
		A.setElement(7, 3, p4.getX());
		A.setElement(7, 4, p4.getY());
		A.setElement(7, 5, 1);
		A.setElement(7, 6, -1*p4.getX()*p4.getOY());
		A.setElement(7, 7, -1*p4.getY()*p4.getOY());
		A.setElement(7, 8, p4.getOY());
		
		
		G.setElement(0, 0, p1.getX());
		G.setElement(0, 1, p1.getY());
		G.setElement(0, 2, 1);
		G.setElement(0, 3, 0);
		G.setElement(0, 4, 0);
		G.setElement(0, 5, 0);
		G.setElement(0, 6, -1*p1.getX()*p1.getOX());
		G.setElement(0, 7, -1*p1.getY()*p1.getOX());
		
		
		G.setElement(1, 0, p2.getX());
		G.setElement(1, 1, p2.getY());
		G.setElement(1, 2, 1);
		G.setElement(1, 3, 0);
		G.setElement(1, 4, 0);
		G.setElement(1, 5, 0);
		G.setElement(1, 6, -1*p2.getX()*p2.getOX());
		G.setElement(1, 7, -1*p2.getY()*p2.getOX());
		
		
		G.setElement(2, 0, p3.getX());
		G.setElement(2, 1, p3.getY());
		G.setElement(2, 2, 1);
		G.setElement(2, 3, 0);
		G.setElement(2, 4, 0);
		G.setElement(2, 5, 0);
		G.setElement(2, 6, -1*p3.getX()*p3.getOX());
		G.setElement(2, 7, -1*p3.getY()*p3.getOX());
		
		
		G.setElement(3, 0, p4.getX());
		G.setElement(3, 1, p4.getY());
		G.setElement(3, 2, 1);
		G.setElement(3, 3, 0);
		G.setElement(3, 4, 0);
		G.setElement(3, 5, 0);
		G.setElement(3, 6, -1*p4.getX()*p4.getOX());
		G.setElement(3, 7, -1*p4.getY()*p4.getOX());
		
		
		G.setElement(4, 0, 0);
		G.setElement(4, 1, 0);
		G.setElement(4, 2, 0);
		G.setElement(4, 3, p1.getX());
		G.setElement(4, 4, p1.getY());
		G.setElement(4, 5, 1);
		G.setElement(4, 6, -1*p1.getX()*p1.getOY());
		G.setElement(4, 7, -1*p1.getY()*p1.getOY());
		
		
		G.setElement(5, 0, 0);
		G.setElement(5, 1, 0);
		G.setElement(5, 2, 0);
		G.setElement(5, 3, p2.getX());
		G.setElement(5, 4, p2.getY());
		G.setElement(5, 5, 1);
		G.setElement(5, 6, -1*p2.getX()*p2.getOY());
		G.setElement(5, 7, -1*p2.getY()*p2.getOY());
		
		
		G.setElement(6, 0, 0);
		G.setElement(6, 1, 0);
		G.setElement(6, 2, 0);
		G.setElement(6, 3, p3.getX());
		G.setElement(6, 4, p3.getY());
		G.setElement(6, 5, 1);
		G.setElement(6, 6, -1*p3.getX()*p3.getOY());
		G.setElement(6, 7, -1*p3.getY()*p3.getOY());
		
		
		G.setElement(7, 0, 0);
		G.setElement(7, 1, 0);
		G.setElement(7, 2, 0);
		G.setElement(7, 3, p4.getX());
		G.setElement(7, 4, p4.getY());
		G.setElement(7, 5, 1);
		G.setElement(7, 6, -1*p4.getX()*p4.getOY());
		G.setElement(7, 7, -1*p4.getY()*p4.getOY());
	
	}
	
	/**
	 * Reduces the matrix in place, one pivot per row, so on the 8x9 A the left 8x8 block becomes
	 * the identity and column 8 ends up holding the solution. Returns 1 on success, and returns 0
	 * as soon as a column has no nonzero entry at or below the diagonal, leaving the matrix partly
	 * reduced.
	 */
	private int gaussJordan (Matrix matrix) {
		for (int i = 0; i < matrix.rows; i++) {
		
			double x = matrix.getElement(i, i);
			// A zero pivot is replaced by swapping in the first lower row with a nonzero entry in
			// column i; the test is exact, so very small pivots are used as they are.
			if (x == 0) {
				int j;
				for (j = i + 1; j < matrix.rows; j++) {
					if (matrix.getElement(j, i) != 0) {
						break;
					}
				}
			
				if (j == matrix.rows) {
					return 0;
				}
			
				for (int k = 0; k < matrix.columns; k++) {
					x = matrix.getElement(i, k);
					double value = matrix.getElement(j, k);
					matrix.setElement(i, k, value);
					matrix.setElement(j, k, x);
				}
				x = matrix.getElement(i, i);
			}

			// Row i is divided by the pivot: the diagonal is set to 1 directly and only later
			// columns are divided, since earlier columns of row i are already zero from previous
			// steps.
			matrix.setElement(i, i, 1);
			int j;
			for (j = i+1; j < matrix.columns; j++) {
				double value = matrix.getElement(i, j)/x;
				matrix.setElement(i, j, value);
			}
		
			// Clearing column i in every other row, above as well as below, is what leaves an
			// identity block instead of a triangle.
			for (j = 0; j < matrix.rows; j++) {
				if (j != i) {
					x = matrix.getElement(j, i);
					matrix.setElement(j, i, 0);
					for (int k = i+1; k < matrix.columns; k++) {
						double value = matrix.getElement(j, k)- x*matrix.getElement(i, k);
						matrix.setElement(j, k, value);
					}
				}
			}
	}
	return 1;
}
	
	public Matrix solve() {
		Matrix ret = new Matrix(3,3);
		if(gaussJordan(A)==1) {
			
			// After reduction, row r of column 8 holds unknown r, copied row by row into the 3x3
			// result.
			ret.setElement(0, 0, A.getElement(0, 8));
			ret.setElement(0, 1, A.getElement(1, 8));
			ret.setElement(0, 2, A.getElement(2, 8));
			ret.setElement(1, 0, A.getElement(3, 8));
			ret.setElement(1, 1, A.getElement(4, 8));
			ret.setElement(1, 2, A.getElement(5, 8));
			ret.setElement(2, 0, A.getElement(6, 8));
			ret.setElement(2, 1, A.getElement(7, 8));
			ret.setElement(2, 2, 1);
			
			
			return ret;
		}
		else
		return null;
		}
}
