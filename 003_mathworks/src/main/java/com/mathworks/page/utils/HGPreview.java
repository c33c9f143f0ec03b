/*
 * Shows a preview image of a graphics object that MATLAB renders from selected property values.
 * Subclasses name the properties to watch through getPreviewedProperties. initialize(PropertyPair)
 * copies any changed values into fProps and, if one changed, queues mtPrintFigure to run when
 * MATLAB is ready. That call sends the id, the dialog background colour, the canvas size and the
 * stored arguments to jpropeditutils and shows the returned image. Handle and status-text calls
 * fall back to, or are passed on to, the broker.
 */
package com.mathworks.page.utils;

import com.mathworks.hg.types.HGHandle;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mwt.MWImageCanvas;
import com.mathworks.mwt.MWImageResource;
import com.mathworks.mwt.decorations.Decorations;
import com.mathworks.page.propertyeditor.PropertyChanger;
import com.mathworks.page.propertyeditor.PropertyChangerBroker;

import java.awt.Color;

/**
* A MWImageCanvas that asks MATLAB (jpropeditutils 'jpreview') to render a preview
* image from the previewed property values, identified by getID(), which defaults to
* the class name.
*/
public abstract class HGPreview extends MWImageCanvas implements PropertyChanger {
	private PropertyChangerBroker fBroker;

	private HGHandle[] fHandle;
	private PropertyPair fProps = new PropertyPair();
	private String[] fProperties = new String[0];
	private int[] fSize;
	/**
	 * Computed once when the class loads, with each channel scaled from 0..255 to 0..1, e.g. 255
	 * gives 1.0.
	 */
	private static double[] fColorDbl = getBackgroundColor();

	public HGPreview() {
		this(200,200);
	}

	public HGPreview(int width, int height) {
		super(width,height);
		fSize = new int[2];
		fSize[0] = width;
		fSize[1] = height;
		// Runs inside the superclass constructor chain, before subclass field initialisers; a
		// failure leaves the list empty, so nothing is ever previewed.
		try {
			fProperties = getPreviewedProperties();
		} catch (Exception e) {}
	}

	private class PrintFigureRunnable implements Runnable{
		public void run()
		{
			try {
				mtPrintFigure();
			} catch (Exception e) {}
		}
	}

	private static double[] getBackgroundColor() {
		Color c = Decorations.getColor(Decorations.DIALOG_BG);
		double[] d = new double[3];
		d[0] = c.getRed()/255.0;
		d[1] = c.getGreen()/255.0;
		d[2] = c.getBlue()/255.0;
		return d;
	}

	// the id for a generic preview that used the class name
	protected String getID() {
		return getPropertyChangerListKey();
	}

	/**
	* Asks MATLAB for the preview image and shows it.
	*/
	protected void mtPrintFigure() throws Exception {
		if (!MLEval.isMatlabAvailable()) throw new Exception("Matlab not available");
		Object obj = MLEval.mtFeval("jpropeditutils",
			new Object[]{"jpreview", getID(), fColorDbl, fSize,fProps.getInputArguments()},1);
		MLArrayRef imageSpec = null;
		try {
			imageSpec = (MLArrayRef)obj;
			// The array's second dimension is passed before its first; any conversion failure is
			// ignored and the old image stays.
			MWImageResource r = new MWImageResource(imageSpec.getDimensions()[1],imageSpec.getDimensions()[0],
				MLArrayRef.convertImageData(imageSpec));
			imageSpec.dispose();
			setImageResource(r);
			repaint();
		} catch(Exception e){}
	}

	public void initialize() {
	}

	public void initialize(PropertyPair p) {
		int i=0;
		boolean changed=false;
		for (i=0;i<fProperties.length;i++) {
			if (p.containsProperty(fProperties[i])) {
				Object oldValue = null;
				try {
					oldValue = fProps.getValue(fProperties[i]);	
				} catch(Exception e){
				}				
				Object newValue = p.getValue(fProperties[i]);
				// A missing old value, or one whose lookup threw, always counts as a change.
				if (oldValue == null || !MatlabData.equals(oldValue,newValue)) {
					fProps.put(fProperties[i],newValue,false);
					changed = true;
				}
			}
		}
		if (changed) {
			// Rendering is deferred to MATLAB readiness, and its exceptions are swallowed in
			// PrintFigureRunnable.
			MLEval.whenMatlabReady(new PrintFigureRunnable());
		}
	}

	public void setBroker(PropertyChangerBroker inPropertyChangerBroker){
		fBroker = inPropertyChangerBroker;
	}

	public PropertyChangerBroker getBroker() {
		return fBroker;
	}

	public void setHandle(HGHandle newHandle) {
		HGHandle[] handle = new HGHandle[1];
		handle[0] = newHandle;
		setHandle(handle);
	}

	public void setHandle(HGHandle[] newHandle) {
		fHandle = newHandle;
	}

	public HGHandle[] getHandle() {
		if (fHandle == null) {
			// With no handle set, the broker's handle is used if there is a broker.
			if (fBroker != null) return fBroker.getHandle();
		}
		return fHandle;
	}

	public void setStatusText() {
		if (fBroker != null) fBroker.setStatusText();
	}

	public void setStatusText(String newText) {
		if (fBroker != null) fBroker.setStatusText(newText);
	}

	public void propertyChanged(PropertyPair newpairs) {
	}

	public void propertyActionPerformed(MLEval ev) {
	}
	
	public void propertyActionPerformed(MLEval ev,PropertyPair pp)
	{
		
	}

	public void setCommandEnabled(int id, boolean newEnabled) {
	}

	/**
	 * The runtime class name, so each subclass gets its own id in getID.
	 */
	public String getPropertyChangerListKey() {
		return this.getClass().getName();
	}

	public abstract String[] getPreviewedProperties();
}
