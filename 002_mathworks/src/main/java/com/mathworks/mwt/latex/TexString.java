package com.mathworks.mwt.latex;

import com.mathworks.mwt.latex.nodes.Node;
import com.mathworks.mwt.latex.nodes.TexParser;

import java.awt.Graphics;

/**
 * TexString is essentialy a single tex symbol or equation.
 */
public class TexString {
    private Node fRoot;

    /**
     * Create to correspond to the TeX code tex, in a 
     * default font of size fontsize.
     * If tex cannot be parsed, throw an IllegalArgumentException.
     */
     public TexString(String p_TeXCode, int fontsize) {
       // Parses once at construction. A font size change needs a new TexString.
       fRoot = new TexParser(p_TeXCode, fontsize).parse();
     }
     
     /**
      * Return this' width
      */
      public int getWidth() {
        // All metrics come from the root node after parsing.
        return fRoot.getWidth();
      }
      /**
       * Return this' ascent
       */
       public int getAscent() {
         return fRoot.getAscent();
       }
       
       /**
        * Return this' descent
        */
        public int getDescent() {
          return fRoot.getDescent();
        }

        /**
         * Return a String containing the TeX encoding of this
         */
         public String generateCode() {
           return fRoot.generateCode();
         }
         
         /**
          * Paint this TexString at (p_X, p_Y)
          */
          public void paint(int p_X, int p_Y, Graphics p_g) {
            // p_Y is the baseline; Node.update clears upward from it by ascent.
            fRoot.paint(p_X, p_Y, p_g);
          }
}
