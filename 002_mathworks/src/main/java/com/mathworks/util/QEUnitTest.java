package com.mathworks.util;

/**
 * Base of the unit tests kept inside classes (such as StyleMgr.UnitTest), each of which has a
 * static checkin() method that runs its cases and returns whether all passed.
 */
public abstract class QEUnitTest {
}
