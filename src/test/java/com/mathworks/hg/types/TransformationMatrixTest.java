/*
 * Round-trips a 4x4 matrix with a translation column and a nonzero bottom-row entry through
 * setTransform3D and getTransform3D, and requires every row back exactly.
 */
package com.mathworks.hg.types;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The 4x4 transform that graphics objects carry. */
public class TransformationMatrixTest {
    @Test
    public void transform3DKeepsTranslationAndProjection() {
        double[][] t = {{1,0,0,5},{0,1,0,6},{0,0,1,7},{0.5,0,0,1}};
        TransformationMatrix m = new TransformationMatrix();
        m.setTransform3D(t);
        for (int i = 0; i < 4; i++)
            assertArrayEquals(t[i], m.getTransform3D()[i], 0);
    }
}
