package com.mathworks.toolbox.instrument;

public abstract class Vxi extends Instrument {
}
