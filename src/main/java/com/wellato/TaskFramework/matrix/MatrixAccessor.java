package com.wellato.TaskFramework.matrix;

import Jama.Matrix;

/**
 * Wrapper of Jama, providing convinient methods of accessing colum/row vectors.
 * 
 */
public class MatrixAccessor extends Matrix {

    public MatrixAccessor(int m, int n) {
        super(m, n);
    }

    public MatrixAccessor(int m, int n, double s) {
        super(m, n, s);
    }

    public MatrixAccessor(double[] vals, int m) {
        super(vals, m);
    }

    public MatrixAccessor(double[][] A) {
        super(A);
    }

    public MatrixAccessor(double[][] A, int m, int n) {
        super(A, m, n);
    }

    /**
     * Extracts table of double values from specified row.
     * 
     * @param row
     * @return Double table.
     */
    public double[] getRow(int row) {
        int col;
        // Returns a fresh array, so writes to it do not change the matrix.
        double[] arr = new double[this.getColumnDimension()];

        for (col = 0; col < this.getColumnDimension(); col++) {
            // getArray is called once per element and is not cached.
            arr[col] = this.getArray()[row][col];
        }
        return arr;
    }

    /**
     * Extracts table of double values from specified column.
     * 
     * @param col
     * @return Double table.
     */
    public double[] getColumn(int col) {
        // Returns a fresh copy of the column; an out-of-range col throws
        // ArrayIndexOutOfBoundsException.
        double[] arr = new double[this.getRowDimension()];
        int row;
        for (row = 0; row < this.getRowDimension(); row++) {
            arr[row] = this.getArray()[row][col];
        }
        return arr;
    }
}
