package com.mathworks.mwt;

/**
 * A marker interface.
 */
public interface MWSizeComponentToFit { }
