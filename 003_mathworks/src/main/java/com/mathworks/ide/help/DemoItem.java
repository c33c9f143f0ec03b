/*
 * Holds one demo entry: its label, product, icon, callback, file name, description, line number
 * and XML file name. Every field is fixed at construction except the product, which setProduct can
 * replace.
 */
package com.mathworks.ide.help;

import javax.swing.ImageIcon;

public class DemoItem {
	
	private String fLabel;
	private String fProduct;
	private ImageIcon fIcon;
	private String fCallback;
	private String fFilename;
	private String fTextDescription;
	private int fLineNumber;
	private String fXmlFilename;
	
	/**
	 * Shorter form for items without a product or XML file; both are set to empty strings rather
	 * than null.
	 */
	DemoItem(String label, ImageIcon icon, String callback, String filename, String textDescription, int lineNumber) {
		this(label, "", icon, callback, filename, textDescription, lineNumber, "");
	}
	
	DemoItem(String label, String product, ImageIcon icon, String callback, String filename, String textDescription, int lineNumber, String xmlFilename) {
		fLabel = label;
		fProduct = product;
		fIcon = icon;
		fCallback = callback;
		fFilename = filename;
		fTextDescription = textDescription;
		fLineNumber = lineNumber;
		fXmlFilename = xmlFilename;
	}
	
	public void setProduct(String product) {
		fProduct = product;
	}
	
	/**
	 * Returns the label, so views that show an object through toString, such as default tree
	 * cells, display the label.
	 */
	public String toString() {
		return fLabel;
	}
	
	public String getLabel() {
		return fLabel;
	}
	
	public String getProduct() {
		return fProduct;
	}
	
	public ImageIcon getIcon() {
		return fIcon;
	}
	
	public String getCallback() {
		return fCallback;
	}
	
	public String getFilename() {
		return fFilename;
	}
	
	public String getTextDescription() {
		return fTextDescription;
	}
	
	public int getLineNumber() {
		return fLineNumber;
	}
	
	public String getXmlFilename() {
		return fXmlFilename;
	}
}
