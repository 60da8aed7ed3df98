/*
 * Holds a dense matrix as one row-major double array and provides element access, an ImageJ
 * message-dialog display, a matrix product and in-place Gauss-Jordan elimination. Jordan uses
 * tolerance to decide whether a pivot counts as zero. When the left square block reduces to
 * identity, any extra columns hold the transformed right-hand sides.
 */
package DalnoVel;

import ij.IJ;

public class SimpleMatrix {
    public int rows;
    public int columns;
    public double tolerance = 1.e-10;
    /**
     * Row-major storage: element (r,c) is at index r*columns + c, so in a 3-column matrix (1,2) is
     * index 5.
     */
    double elements[];
    public SimpleMatrix(int rws, int cols){
        elements = new double [rws*cols];
        rows = rws;
        columns = cols;
    }
    public double getElement(int r, int c){
        return elements[r*columns + c];
    }
    public void setElement(int r, int c, double val){
        elements[r*columns + c] = val;
    }
    public void show(){
        // show contents in a dialog
        String toshow = "";
        for (int i = 0 ; i < rows ; i++){
            for (int j = 0 ; j < columns ; j++){
                String str = String.format("%.4f ", getElement(i,j));
                toshow = toshow + str;
            }
            toshow = toshow + "\n";
        }
        IJ.showMessage(toshow);
    }
    /**
     * Returns this times m2, or null when columns differs from m2.rows; for example, 2x3 times 3x4
     * gives a new 2x4 matrix.
     */
    public SimpleMatrix rightMultiply(SimpleMatrix m2){
        if (columns != m2.rows)
            return null;
        SimpleMatrix result = new SimpleMatrix(rows , m2.columns);
        for (int i = 0; i < rows; i++){
            for (int j = 0; j < m2.columns ; j++){
                double sum = 0.;
                for (int p = 0 ; p < columns ; p++)
                    sum += (getElement(i,p) * m2.getElement(p,j));

                result.setElement(i,j,sum);
            }
        }
        return result;
    }
    /**
     * Works in place. It returns 0 when no row at or below r has a usable entry in column r,
     * leaving the matrix partly reduced, and 1 otherwise. It reads (r,r) for every row, so rows
     * must not exceed columns.
     */
    public int Jordan(){
        for (int r = 0 ; r < rows ; r++){
            double piv = getElement(r,r);
            if (Math.abs(piv) < tolerance){
                // this matrix needs row exchange, find candidate
                int r2 = r+1;
                while (r2 < rows ){
                    if (Math.abs(getElement(r2,r)) > tolerance)
                        break;
                    else
                        r2++;
                }
                if (r2 == rows)
                    return 0;
                
                // swap row r with row r2
                double hold;
                for (int i = 0; i < columns; i++){
                    hold = getElement(r,i);
                    setElement(r,i,getElement(r2,i));
                    setElement(r2,i,hold);
                }
                piv = getElement(r,r);
            }
            // the piv is large enough, so must proceed with Jordan elimination
            // scale row by dividing by piv
            setElement(r,r,1.);
            for (int c = r + 1; c < columns ; c++){
                setElement(r,c,getElement(r,c)/piv);
            }
            // pivot row now 1.
            // take off other rows
            double factor;
            for (int r2 = 0; r2 < rows ; r2++) {
                if (r2 != r) {
                    factor = getElement(r2,r);
                    // The pivot row is zero left of r and 1 at r, so this entry becomes exactly 0
                    // and only later columns need the subtraction.
                    setElement(r2,r,0.);
                    for (int c = r+1; c < columns ; c++){
                        setElement(r2,c,getElement(r2,c)-(factor * getElement(r,c)));
                    }
                }
            }
        }
        return 1;
    }
}
