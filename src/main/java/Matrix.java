/**
 * Dense matrix of doubles stored row-major in one flat array, with entry (r,c) at index
 * r*columns+c. The solvers read and write it through getElement and setElement, multiply with mul
 * and duplicate it with copy, while specmul applies a 3x3 transform to a point.
 */
public class Matrix {
	public int rows;
	public int columns;
	
	double [] mtx;
	
	Matrix(int r, int c)
	{
		mtx = new double[r * c];
		rows = r;
		columns = c;
	}
	
	double getElement(int r, int c)
	{
		return mtx[r * columns + c];
	}
	
	void setElement(int r, int c, double value)
	{
		mtx[r * columns + c] = value;
	}
	
	Matrix specmul(int x, int y, int c) { //3x1-es egy adott mátrixszal.
		
		Matrix res = new Matrix(3, 1);
		for (int i = 0; i < 3; i++) {
			double sum = 0;
			sum = sum + (this.getElement(i, 0)*x);
			sum = sum + (this.getElement(i, 1)*y);
			sum = sum + (this.getElement(i, 2)*c);
			
			res.setElement(i, 0, sum);
		}
		res.setElement(0, 0, (res.getElement(0, 0))/res.getElement(2, 0));
		res.setElement(1, 0, (res.getElement(1, 0))/res.getElement(2, 0));
		// Row 2 is divided last because rows 0 and 1 need its undivided value; for (8,4,2) the
		// result is (4,2,1).
		res.setElement(2, 0, (res.getElement(2, 0))/res.getElement(2, 0));


		return res;
	}
	
	
	Matrix mul(Matrix b) {
		Matrix res = new Matrix(this.rows, b.columns);
		
		for (int i = 0; i < this.rows; i++) {
			for (int j = 0; j < b.columns; j++) {
				double sum = 0;
				// The inner sum runs over b.rows, so this.columns must equal it.
				for (int k = 0; k < b.rows; k++) {
					sum = sum + (this.getElement(i, k)*b.getElement(k, j));
				}
				res.setElement(i, j, sum);
			}
		}
		return res;
	}

	public Matrix copy() {
		Matrix k = new Matrix(this.rows, this.columns);
		for (int i = 0; i < this.rows; i++) {
			for (int j = 0; j < this.columns; j++) {
				k.setElement(i, j, this.getElement(i, j));
			}
		}
		return k;
	}
	
	void show() {
		String str = "";
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				str += this.getElement(i, j);
				str +=" ";
				
			}
			str+="\n";
		}
		System.out.println(str);
		
	}
	
	
}
