package com.mathworks.mwt.print;

import com.mathworks.util.FactoryUtils;
import com.mathworks.util.PlatformInfo;

import java.awt.Frame;
import java.lang.reflect.Constructor;

/**
 * This class returns a MWPrinterJob dependent upon current machine
 * configuration.
 * <p>
 * When it is determined that the user is running a Java 2 VM, then
 * this will return an instance of the MWPrinterJob2 class, loaded
 * by reflection.  
 * <p>
 * On a Java 1 VM, this factory will build and return a MWPrinterJob1.  
 * 
 * @see MWPrinterJob1
 * @see MWPrinterJob2
 */
public class MWPrinterJobFactory {
    public MWPrinterJobFactory() {}
    
	public static MWPrinterJob getMWPrinterJob(Frame frame, String jobtitle){
		// Null when the AWT dialog was cancelled or MWPrinterJob2 could not be loaded or built.
		MWPrinterJob mwPrinterJob = null;

		if(isJava1()){
			mwPrinterJob = getJava1Job( frame, jobtitle);
		}
		else{
			mwPrinterJob = getJava2Job( frame, jobtitle);
		}
		return mwPrinterJob;
	}
	
	public static MWPrinterJob getMWPrinterJobText(MWPrinterRequest printRequest){
		MWPrinterJob mwPrinterJob = null;

		if(FactoryUtils.canHandlePrintRequests()){
			FactoryUtils.handlePrintRequest(printRequest);
			mwPrinterJob = printRequest.getPrintJob();
			// If the printJob is of type MWPrinterJobText then we must fill
			// a few additional parameters before returning it.
			if(mwPrinterJob instanceof MWPrinterJobText){
				MWPrinterJobText mwPrinterJobText = ((MWPrinterJobText)mwPrinterJob);
				mwPrinterJobText.setFrame(printRequest.getFrame());
				mwPrinterJobText.setJobTitle(printRequest.getJobTitle());
			}
		}
		else if(isJava1()){
			mwPrinterJob = getJava1Job( printRequest.getFrame(), printRequest.getJobTitle());
		}
		else{
			mwPrinterJob = getJava2Job( printRequest.getFrame(), printRequest.getJobTitle());
		}
		return mwPrinterJob;
	}
	
	private static MWPrinterJob getJava1Job(Frame frame, String jobtitle){
		MWPrinterJob mwPrinterJob = null;
		MWPrinterJob1 printerJob1 = new MWPrinterJob1( frame, jobtitle);
		// Null means the user cancelled the AWT print dialog.
		mwPrinterJob = printerJob1.isPrintJobNull() ? null : (MWPrinterJob)printerJob1;
		return mwPrinterJob;
	}
	private static MWPrinterJob getJava2Job(Frame frame, String jobtitle){
		MWPrinterJob mwPrinterJob = null;
		// Loaded by name so this factory does not link against MWPrinterJob2 directly. The class
		// needs a public constructor taking one String (the job title); the frame is not passed to
		// it.
		String className = "com.mathworks.mwt.print.MWPrinterJob2";
		Constructor classConstructor = null;
		Class objClass = null;
		Class[] objClassArray = new Class[1];
		Object[] argArray = new Object[1];
		argArray[0] = jobtitle;
		
		try{
			// If the class is missing, objClass stays null; getConstructor below then throws, the
			// catch handles it, and the method returns null.
			objClass = Class.forName(className);
		}
		catch (ClassNotFoundException cnfe){
			System.out.println("Could not find class file for " + className);
			cnfe.printStackTrace();
		}
		
		try{
			objClassArray[0] = Class.forName("java.lang.String");
			classConstructor = objClass.getConstructor(objClassArray);
			mwPrinterJob = (MWPrinterJob)classConstructor.newInstance(argArray);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return mwPrinterJob;
	}
	private static boolean isJava1(){
		int version = PlatformInfo.getVersion();
		boolean returnValue = false;
		// Versions 1 and 2 are the Java 1 VMs
		if(version == 2 || version == 1){
			returnValue = true;
		}
		return returnValue;
	}
}
