/*
 * Displays one image, supplied either directly as an Image or through an MWImageResource; each
 * setter clears the other source, so only the one set last is kept. Painting and sizing both fetch
 * the image through getImageInternal, and until the image reports its dimensions the preferred
 * size passed to the constructor is used instead.
 */
package com.mathworks.mwt;

import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;

/** 
 * Component that renders an image.
 */
public class MWImageCanvas extends MWCanvas {

	private Image fImage;
	private  MWImageResource fImageResource;

	public MWImageCanvas(String resourceName,int width, int height) {
		setImageResource(new MWImageResource(resourceName));
		setPreferredSize(new Dimension(width, height));
	}

	public MWImageCanvas(String resourceName) {
		this(resourceName,0,0);
	}

	public MWImageCanvas(Image image, int width, int height) {
		setImage(image);
		setPreferredSize(new Dimension(width, height));
	}

	public MWImageCanvas(Image image) {
		this(image,0,0);
	}
	/**
	 * Neither source is set, so only the superclass paints and the preferred size stays w by h
	 * until setImage or setImageResource is called.
	 */
	public MWImageCanvas(int w,int h) {
		this((Image)null,w,h);

	}

	public MWImageCanvas() {
		this((Image)null,0,0);
	}

	public void setImageResource(MWImageResource resource) {
		fImage = null;
		fImageResource = resource;
	}
	
	public MWImageResource getImageResource() {
		return fImageResource;
	}

	public void setImage(Image image) {
		fImageResource = null;
		fImage = image;
		ensureImageIsLoaded();
	}
	
	public Image getImage() {
		return fImage;
	}
	
	/**
	 * Image.getWidth and getHeight return -1 while the size is still unknown; in that case the
	 * size given to the constructor (0 by 0 for the forms without a size) is reported.
	 */
	public Dimension getPreferredSize() {
		Image image = getImageInternal();
		int w = (image != null ? image.getWidth(this) : -1);
		int h = (image != null ? image.getHeight(this) : -1);
		if (w == -1 || h == -1) {
			return super.getPreferredSize();
		}
		return new Dimension(w,h);
	}

	public void paint(Graphics g) {
		super.paint(g);
		Image image = getImageInternal();
		if (image != null) g.drawImage(image, 0, 0, this);
	}

	private Image getImageInternal() {
		Image image = null;
		if (fImage != null) {
			image = fImage;
		} else if (fImageResource != null) {
			image = fImageResource.getImage(this);
		}
		return image;
	}

	/**
	 * Called from setImage, so an image passed in directly is handed to ResLoader and waited on
	 * before the first paint; a resource-backed image is fetched lazily through
	 * MWImageResource.getImage during paint and sizing instead.
	 */
	private void ensureImageIsLoaded() {
		if (fImage != null) {
			ResLoader loader = new ResLoader(this);
			loader.addImage(fImage);
			loader.waitForPendingImages();
		}
	}
	
	public static void main(String[] args) {
		MWFrame frame = new MWFrame("test");
		MWPanel panel = new MWPanel(new FlowLayout());
		Image image = new ResLoader(panel).loadImage("/com/mathworks/mwt/resources/folder.gif");
		MWImageCanvas imageCanvas = new MWImageCanvas(image,16,16);
		MWImageCanvas imageResource =  new MWImageCanvas("/com/mathworks/mwt/resources/document.gif",16,16);
		panel.add(imageCanvas);
		panel.add(new MWLabel("<- Image, Image Resource ->"));
		panel.add(imageResource);
		frame.add(panel,BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
	}

}
