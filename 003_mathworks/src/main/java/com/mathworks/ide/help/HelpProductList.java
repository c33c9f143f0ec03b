package com.mathworks.ide.help;

import com.mathworks.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * <p>Building the list of product names and directories associated with those products.
 */

class HelpProductList {

  /**
   * Built on first use. buildProductList(String) later refills this same Vector in place.
   */
  private static  Vector    sProductList     = null;

  static Vector getProductList(){
    if( sProductList == null ){
      buildProductList( HelpPrefs.getDocRoot() );
    }
    return sProductList;
  }

  /**
   * Builds a separate list and leaves the cached one untouched.
   */
  static Vector buildTempProductList( String docRoot ){
   return buildProductList( null, docRoot );
  }

  /**
   * Refills the same Vector, so callers holding the result of getProductList see the new contents.
   */
  static void buildProductList( String docRoot ){
    //Clear out the current list in memory and refill it from disk.
    sProductList = buildProductList( sProductList, docRoot );
  }

  /**
   * Returns dirname unchanged when no entry matches. getProductDirectory does the same for names.
   */
  static String getProductName( String dirname ){

    // Safety check...
    if( sProductList == null ){
      buildProductList( HelpPrefs.getDocRoot() );
    }

    // Find corresponding entry and return the name.
    for( int i = 0; i < sProductList.size(); i++ ){
      ProductNameObject pno = (ProductNameObject)sProductList.elementAt( i );
      if (pno.getDirectory().equals(dirname)) {
        return (pno.getName());
      }
    }
 
    // Otherwise just return the directory we were given.
    return dirname;
  }

  static String getProductDirectory( String prodName ){

    // Safety check...
    if( sProductList == null ){
      buildProductList( HelpPrefs.getDocRoot() );
    }

    // Find corresponding entry and return the directory.
    for( int i = 0; i < sProductList.size(); i++ ){
      ProductNameObject pno = (ProductNameObject)sProductList.elementAt( i );
      if (pno.getName().equals(prodName)) {
        return (pno.getDirectory());
      }
    }
    return prodName;
  }

  /** Check root doc dir for all toc files and extract name and directory.
   */

  private static synchronized Vector buildProductList( Vector workList, String docRoot ){
    // Clear out list if we can.
    if( workList == null ){
  	  workList = new Vector();
    }
    else{
  	  workList.removeAllElements();
  	}

  	// Read the main toc file first.
  	workList = addToProductList( docRoot, docRoot + HelpBrowser.fSeparator + "mwdoctoc.xml", workList );//NOI18N

    // This is null when docRoot is not a directory or cannot be read. In that case only the main
    // toc counts.
    String fileList[] = (new File(docRoot)).list();

	  if (fileList != null) {
  	  for( int i = 0; i < fileList.length; i++ ){
  		  String filename = fileList[i];
  		  File thisFile = new File(docRoot, filename);

  		  // Only the additional toc files, not the main ones.
  		  if( ( filename.startsWith("mwdoctoc") || filename.startsWith("r12doctoc") ) && //NOI18N
  		      !filename.equals("mwdoctoc.xml") && !filename.equals("r12doctoc.xml") && //NOI18N
  		        filename.endsWith(".xml") && thisFile.isFile() ){ //NOI18N

  			  // Extract name and directory for each and add to table.
  			  workList = addToProductList( docRoot, docRoot + HelpBrowser.fSeparator + filename,
  			                               	  workList );
  			}
  		}
  	}

    return workList;
  }

  private static synchronized Vector addToProductList( String docRoot, String fullFilename, Vector workList ){
    BufferedReader br = null;
    String inLine = null;

    File tocAsFile = new File(fullFilename);

    // Make sure it's really there as expected.
    if (!tocAsFile.exists()) {
      return workList;
    }

    try {
      br = new BufferedReader( new FileReader( fullFilename ));
    }
    catch (FileNotFoundException e) {
 	    return workList;
    }

    if( br != null ){
      try {	
        // An IOException stops reading, and the entries added so far stay in the list.
        while( ( inLine = br.readLine() ) != null ){

          if( ( inLine = inLine.trim() ).startsWith( "<subtoc location" ) ){

            // Expects location to be the first attribute, written as location="...". For example,
            // <subtoc location="toolbox/foo/helptoc.xml" product="Foo"> puts start just past the
            // opening quote and gives directory toolbox/foo/helptoc.xml.
            int start = inLine.indexOf("=")+2; //NOI18N
            int end = inLine.indexOf("\"", start+1 ); //NOI18N

            if( end == -1 ){ end = inLine.length(); }
          
            String directory = inLine.substring( start, end );

            File doctocFile = new File(StringUtils.fromJavaPath( 
                                        new StringBuffer( docRoot ).append("/").append( directory ).toString() )); //NOI18N

            // Entries whose location does not exist under docRoot are dropped.
            if(doctocFile.exists()){
              String productName = "";//NOI18N

              int s = inLine.indexOf( "product=", end+1 ); //NOI18N

              // A line without product= adds nothing.
              if( s != -1 ){

                // Skips the 9 characters of product=" so that s points at the first character of
                // the name.
                s += 9;

                end = inLine.indexOf( "\"", s+1 ); //NOI18N
                if( end == -1 ){ end = inLine.length(); }
   
                productName = inLine.substring( s, end );

                // Check for more than directory name.
                
                int splitIndex = directory.lastIndexOf("/"); //NOI18N
                if( splitIndex != -1 ){
                  // Keeps only the folder, so toolbox/foo/helptoc.xml becomes toolbox/foo.
                  directory = directory.substring( 0, splitIndex );
                }
                
                workList.addElement( new ProductNameObject( productName, directory ));
              }
            }
          }
        }
      }
      catch (IOException io) {
	      // Just falls through.
      }
      finally {
        try {
          br.close();
        }
        catch (IOException io) {
        }
      }
    }

    return workList;
  }

}
