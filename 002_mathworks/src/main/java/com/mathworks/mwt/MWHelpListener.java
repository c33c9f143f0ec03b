/*
 * Defines the contract for handling context-sensitive help events and getting and setting a help
 * topic key string.
 */
package com.mathworks.mwt;

import java.util.EventObject;

public interface MWHelpListener {
	
  //
  // Handles a context-sensitive help request.
  //
  abstract void doCSHelp(EventObject  evt);
  
  abstract void setHelpTopicKey(String htk);
  
  abstract String getHelpTopicKey();
  
}
