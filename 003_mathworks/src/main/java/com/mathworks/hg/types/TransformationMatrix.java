/*
 * Holds a 4x4 transformation matrix and converts between it and 3D or 2D forms. Every setter
 * starts from a fresh identity and copies in the overlapping entries. The 2D setter and getter
 * keep the 2D linear part in the upper-left corner and map the homogeneous row and column to index
 * 3, leaving index 2 as identity.
 */
package com.mathworks.hg.types;

public class TransformationMatrix {

    /**
     * Row-major 4x4 array; getTransform3D returns this array itself, not a copy.
     */
    private double[][] fMatrix;

    public TransformationMatrix() {
        fMatrix = getIdentityTransformationMatrix();
    }

    /**
     * Shape is judged by the outer length and row 0 only. Anything not 4x4 has its overlap copied
     * into an identity, e.g. a 3x3 input fills the upper-left 3x3. An exact 4x4 array is kept by
     * reference, so later changes the caller makes to it show through.
     */
    public TransformationMatrix(double[][] matrix) {
        if (matrix.length != 4 || matrix[0].length != 4) {
            fMatrix = getIdentityTransformationMatrix();
            for (int i=0; i < 4; i++) {
                for (int j=0; j < 4; j++) {
                    if (i < matrix.length && j < matrix[0].length) {
                        fMatrix[i][j] = matrix[i][j];
                    }
                }
            }
        } else {
            fMatrix = matrix;
        }
    }

    public static final double[][] getIdentityTransformationMatrix() {
        return new double[][] {{1,0,0,0},{0,1,0,0},{0,0,1,0},{0,0,0,1}};
    }

    /**
     * Accepts 4x4 or 3x3. A 4x4 input is copied whole; a 3x3 input fills the upper-left 3x3 and
     * the fourth row and column stay as in the identity.
     */
    public void setTransform3D(double[][] matrix) {
        // Unlike the constructor, this always copies, so the caller's array is not kept.
        if ((matrix.length != 4 || matrix[0].length != 4) && (matrix.length != 3 || matrix[0].length != 3)){
            throw new IllegalArgumentException("3D matrixation matrix must be a 4x4 double array."); //NOI18N
        } else {
            fMatrix = getIdentityTransformationMatrix();
            for (int i=0; i < 4; i++) {
                for (int j=0; j < 4; j++) {
                    if (i < matrix.length && j < matrix[0].length) {
                        fMatrix[i][j] = matrix[i][j];
                    }
                }
            }
        }
    }

    public double[][] getTransform3D() {
        return fMatrix;
    }

    public void setTransform2D(double[][] matrix) {
        if ((matrix.length != 3 || matrix[0].length != 3) && (matrix.length != 2 || matrix[0].length != 2)){
            throw new IllegalArgumentException("2D matrixation matrix must be a 3x3 double array."); //NOI18N
        } else {
            fMatrix = getIdentityTransformationMatrix();
            for (int i=0; i < 2; i++) {
                for (int j=0; j < 2; j++) {
                    if (i < matrix.length && j < matrix[0].length) {
                        fMatrix[i][j] = matrix[i][j];
                    }
                }
            }
            // Maps the 2D homogeneous parts, e.g. [[a,b,tx],[c,d,ty],[0,0,1]] yields the rows
            // [a,b,0,tx], [c,d,0,ty], [0,0,1,0] and [0,0,0,1].
            if (matrix.length == 3 && matrix[0].length == 3) {
                fMatrix[0][3]  = matrix[0][2];
                fMatrix[1][3]  = matrix[1][2];
                fMatrix[3][0]  = matrix[2][0];
                fMatrix[3][1]  = matrix[2][1];
                fMatrix[3][3]  = matrix[2][2];
            }
        }
    }

    public double[][] getTransform2D() {

        // Reads rows and columns 0, 1 and 3 back into a new 3x3 array, reversing setTransform2D,
        // so a 3x3 round trip returns the same values. After a 2x2 set, the third row and column
        // come back as 0, 0, 1.
        double[][] return2D = new double[3][3];
        return2D[0][0] = fMatrix[0][0];
        return2D[0][1] = fMatrix[0][1];
        return2D[0][2] = fMatrix[0][3];
        return2D[1][0] = fMatrix[1][0];
        return2D[1][1] = fMatrix[1][1];
        return2D[1][2] = fMatrix[1][3];
        return2D[2][0] = fMatrix[3][0];
        return2D[2][1] = fMatrix[3][1];
        return2D[2][2] = fMatrix[3][3];

        return return2D;
    }

    public static void main(String[] args) {}

}
