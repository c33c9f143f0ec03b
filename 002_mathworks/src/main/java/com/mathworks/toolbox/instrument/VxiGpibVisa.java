/*
 * Represents an instrument in a VXI chassis that is reached through a GPIB-VXI controller and
 * driven by a VISA library. The constructor validates the resource name with verifyName, which
 * also sets chassisIndex, logicalAddress and rsrcName, then creates the VISA interface object.
 * openHardware refuses a resource already open by another object of this class, opens the session
 * and reads back the GPIB addresses. addToPoller then starts asynchronous reading and the timer,
 * and closeHardware undoes both before closing the session. poll services queued reads, writes and
 * actions, and the F* constants index the static property table, so the table's order must stay
 * fixed.
 */
package com.mathworks.toolbox.instrument;

import com.mathworks.util.Timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

/**
 * Implements ActionListener because createTimer passes this object to the Timer, so each timer
 * tick arrives in actionPerformed.
 */
public final class VxiGpibVisa extends Vxi implements ActionListener{
  
   /* GPIB address properties */
   private int boardIndex;
   /**
    * With boardIndex, these hold the GPIB addresses read from the open VISA session in
    * openHardware; they stay 0 until then, and a negative read leaves the previous value in place.
    */
   private int primaryAddress;
   private int secondaryAddress;

   /**
    * Created in the constructor and also stored in visaobj; every hardware call in this class goes
    * through it.
    */
   VISA visa; /* VISA interface object */

   /**
    * Second element returned by visa.Create, kept only so that closeHardware can hand it back to
    * visa.Close along with the session handle.
    */
   private int defaultRM; /* VISA default resource manager session */
   
   /****** Property Accessor Methods ***********/

   public void setBoardIndex(int _boardIndex) throws IniException {
      // The argument is ignored and a read-only error is reported; these addresses change only
      // when openHardware reads them from the hardware.
      displayError(createReadOnlyPropertyError("BoardIndex"));
   }

   public int getBoardIndex() {
      return boardIndex;
   }
   
   public void setPrimaryAddress(int _primaryAddress) throws IniException {
     displayError(createReadOnlyPropertyError("PrimaryAddress"));
  }

  public int getPrimaryAddress(){
      return primaryAddress;
   }

  public void setSecondaryAddress(int _secondaryAddress) throws IniException {
     displayError(createReadOnlyPropertyError("SecondaryAddress"));
  }

  public int getSecondaryAddress(){
      return secondaryAddress;
   }

   /**
    * Records whether the name still has the generated form, for example "VISA-GPIB-VXI0-8" for
    * chassis 0 and logical address 8, so that updateNameProperties rewrites only names the user
    * has not chosen.
    */
   protected void nameStandardFormat() {
      if (name.equals( "VISA-GPIB-VXI"+chassisIndex+"-"+logicalAddress)) {
		   nameStandardFormat = true;
      }
      else{
		   nameStandardFormat = false;		
      }
   }
   
   protected final void updateNameProperties() {
     // Canonical resource name, for example chassis 2 and logical address 16 give
     // "GPIB-VXI2::16::INSTR"; the name is replaced only while nameStandardFormat is true.
     rsrcName =  "GPIB-VXI"+chassisIndex+"::"+logicalAddress+"::INSTR";
     if(nameStandardFormat == true){  
       name = "VISA-GPIB-VXI"+ chassisIndex +"-"+logicalAddress; 
     }
   }

   /******* Constructor *******/
   public VxiGpibVisa() {
      // This form calls deleteInstrumentObject on the object it has just built, so the object does
      // not stay registered.
      deleteInstrumentObject(this);
      return;
   }
   
   /****** new obj constructor ******/
   public VxiGpibVisa(String hwfile, String m, String rsrc) throws IniException {
      
      
      /* Return error if the toolbox is not installed */
      if (!IS_TOOLBOX_INSTALLED) {
         // When the toolbox is missing, the error reads as if the visa function did not exist.
         displayError( "Undefined function or variable 'visa'.");
      }
      
      try{
	      /* If a RsrcName is specified, it must be verified */
	      if (!verifyName(rsrc)){
	         // verifyName sets chassisIndex, logicalAddress and rsrcName as side effects, so it
	         // has to succeed before updateNameProperties builds the names from those fields.
	         displayError("Invalid RSRCNAME specified. Type 'instrhelp visa' for more information.");
	      }
	
		  // info[0] combines hwfile and m into a path; info[2] is the vendor taken from m, and
		  // display later prints it as the adaptor name.
		  info[0] = hwfile+FILESEP+m;
	      info[1] = jarVersion();
          info[2] = getVendorName(m);
		  visa = VISA.createVisaObject((String)(info[2]),(String)(info[0]));
               
	      /* Update the Name-related properties */
	      updateNameProperties();
	
	      /* Set props to default state */
	      type = "visa-gpib-vxi";
	      // All objects of this class share the same static property table rather than a copy of
	      // it.
	      objectProps = objectIniProps;
	      displayName = "VISA-GPIB-VXI";
		  visaobj = visa;
      }catch(Exception e){
         // Any failure in the block removes the half-built object from the instrument list, then
         // rethrows as IniException with the same message.
         deleteInstrumentObject(this);
         throw new IniException(e.getMessage());
      }
      
      return;
   }
   
   private boolean verifyName(String rsrc){
      /* RsrcName is GPIB-VXI[chassis index]::[logical address]::INSTR */
      int firstIndex = rsrc.indexOf("::");
      if(firstIndex == -1){/* non GPIB-VXI RsrcName */
	      return false;
      }else if(firstIndex == 8){/* default chassis index  */
	      chassisIndex = 0;
      }else{
	      /* check to see if chassis index is valid */
	      chassisIndex = str2num(rsrc.substring(8,firstIndex));
	      if(chassisIndex < 0){/* invalid chassis index */
            return false;
	      }
      }
      // Remainder after the first separator; for the example above it is "24::INSTR".
      String tmpstr = rsrc.substring(firstIndex+2,rsrc.length());
      int secondIndex = tmpstr.indexOf("::");
      if(secondIndex == -1){/* non GPIB-VXI RsrcName */
	      return false;
      }else{
	      logicalAddress = str2num(tmpstr.substring(0,secondIndex));
	      if(logicalAddress< 0){/* invalid logical address */
            return false;
	      }
      }
      // The text after the second separator must equal "INSTR" exactly, with matching case; any
      // other resource class or extra text fails.
      if(!(tmpstr.substring(secondIndex+2,tmpstr.length()).equals("INSTR"))){
	      /* only support INSTR resource class */
	      return false;
      }
      /*  success */
      rsrcName = "GPIB-VXI"+chassisIndex+"::"+logicalAddress+"::INSTR";
      return true;
   }
   
   public void actionPerformed(ActionEvent evt){
      eventTime = Calendar.getInstance();
      // When timerFcn equals ACTION nothing runs. Otherwise event type 6 named "Timer" is executed
      // with the clock vector of the tick time.
      if(timerFcn == ACTION){
      }else{
	      executeEvent(6, "Timer", eventTime, new IniEvent("Timer", constructClockVector(eventTime)));
      }
   }
   
   /*
   * Creates and starts the timer that fires actionPerformed
   * every TimerPeriod seconds.
   */
   protected void createTimer(){
      /* fired action event updates eventTime, creates instrument event, and 
      executes the event */
      timer =  new Timer((int)(timerPeriod*1000.0), this,
      1,Thread.NORM_PRIORITY, "VxiGpibVisaTimer");
      // The period is converted from seconds to milliseconds and truncated, so a TimerPeriod of
      // 0.5 gives a 500 ms delay.
      timer.start();
      /* Keep a boolean to see if we ever started the timer or not */
      wasTimerStarted = true;
   }
   
   protected void openHardware() throws IniException{
      int[] temp;
      // Another VxiGpibVisa object with the same rsrcName and status 1 makes the configuration
      // unavailable.
      if(isInUse() == true){
	      displayError(
		      new StringBuffer("The specified configuration: ").
		      append(rsrcName).
		      append(" is not available. ").
		      append(LINESEP).
		      append("Use INSTRHWINFO for a list of available configurations.").
		      append(" Use INSTRFIND to ").
		      append(LINESEP).
		      append("determine if other instrument ").
		      append("objects are connected to the requested instrument.").
		      toString());
      }
      // A non-null result holds the session handle at index 0 and the default resource manager at
      // index 1; null is reported as a failure to create the object.
      temp = visa.Create(this,rsrcName);/* Open the VISA object */
      if(temp!=null){
	      handle = temp[0];
	      defaultRM = temp[1];
	      int status;
	      // Each visa.Get result is taken as the address when it is zero or more; a negative
	      // result is treated as a failure and leaves the field unchanged.
	      status = visa.Get(handle,210);/* Get BoardIndex */
	      if(status >= 0){ 
		      boardIndex= status;
	      }
	      status = visa.Get(handle,211);/* Get PrimaryAddress */
	      if(status >= 0){ 
		      primaryAddress= status;
	      }
	      status = visa.Get(handle,212);/* Get SecondaryAddress */
	      if(status >= 0){ 
		      secondaryAddress= status;
	      }
	      // Runs only after a successful open, because the superclass reads its VXI properties
	      // through the session handle set above.
	      super.getPropertyValuesUponConnecting();/* VXI Object-related Properties */
      } else{
         displayError("Could not create VISA object. Use INSTRHWINFO for a list of available configurations.");
      } 
   }
   
   /**
    * The first call creates the timer. Later calls find wasTimerStarted already true, so they
    * reuse the timer that closeHardware held, applying the current TimerPeriod and resetting it.
    */
   protected void addToPoller(){
      /* add object to the poller if Async I/O property exists. */
      if(visa.VerifyAsyncVISARead() == true){
	      Poller.addInstrument(this);
      }
      /* Execute Timer function */
      if(timerFcn == ACTION){
      }else if(wasTimerStarted == false){
	      createTimer();
      }else{
	      timer.setDelay((int) (timerPeriod * 1000.0));    
	      timer.reset();
      }
   }
   
   protected void closeHardware() throws IniException{
      int status;
      // Closing reverses opening: the object leaves the poller and the timer is held but kept for
      // reuse, then memory is unmapped and the session closed. A negative close status is
      // translated into a VISA error message.
      if(visa.VerifyAsyncVISARead() == true){
	      Poller.removeInstrument(this);
      }
      if(wasTimerStarted == true){
         timer.hold();
      }
      // A nonzero size means a memory mapping is active; after unmapping, size and base go back to
      // the table defaults 0 and "0H".
      if(mappedMemorySize!=0){
	      visa.UnMapAddress(handle);/* UnMap Hardware */
	      mappedMemorySize = 0; 
	      mappedMemoryBase = "0H";
      }
      status = visa.Close(handle,defaultRM);/* Close the VISA object */
      if(status < 0){
         displayError("VISA: "+visa.TranslateErrorCode(handle,status));
      }
   }
   
   protected void updatePropsOnOpen() throws IniException{
      /* Update hardware functions that depend on props. */
      eosCharByteArray[0] = (byte) eosCharCode;
      setHardwareEOIMode(eoiMode);
      setHardwareEOSMode(eosMode);
      setHardwareEOSChar(eosCharCode);
      setHardwareMemoryIncrement(memoryIncrement);
      // The timeout is read back after it is set, so the property shows the value the hardware
      // actually uses.
      setHardwareTimeout(timeout);
      /* Read back the timeout used by the hardware */
      timeout = getHardwareTimeout();
   }
   
   /**
    * Scans every registered instrument object, including this one; a match needs the same class,
    * an equal rsrcName and status 1. Both conditions are always evaluated because of the
    * non-short-circuit &.
    */
   private boolean isInUse(){
      Object vxi_gpibvisa_obj;
      VxiGpibVisa obj;
      for(int i=0;i<allInstrumentObjects.size();i++){
	      vxi_gpibvisa_obj = allInstrumentObjects.elementAt(i);
	      if(vxi_gpibvisa_obj instanceof VxiGpibVisa){
	         obj = (VxiGpibVisa)vxi_gpibvisa_obj;
	         if((obj.rsrcName.equals(rsrcName)&(obj.status==1))){ 
	            return true;
	         }
	      }
      }
      return false;
   }

   /************ VISA Polling  **********************/
   protected void disposeMLArrayRefs(){
      super.superDisposeMLArrayRef();
   }

   /**
    * Each pass reads first, but only when asynchronous reads are pending and no read is running,
    * then writes any output it can. Next it handles at most one queued action, then checks output
    * timeouts. Every exception is swallowed, so a failure ends the pass without being reported.
    */
   public final void poll(){
      try{
	      /* Reads go first */
	      if((readAsyncCount>0)&!readingFromHardware){
            pollingRead();
	      }
	      /* Get all out data that we can */
	      if(dataAvailableOutputVector()){
            pollingWrite();
	      }
	      /* Handle Action Stuff */
	      int action;
	      int count;
	      if(isActionAvailable()){
            // The queue stores pairs, so two reads in this order take the action code and then its
            // count.
            action = getNextAction();
            count = getNextAction();
            // Action 0 is resolved from the transfer state: 2 means write and 1 means read
            // success, and oldTransferStatus is tried when the current state is neither. With no
            // match the method returns early and skips the timeout check below.
            if(action == 0){
               if(transferStatus == 2){
                  action = 2;/* pollWriteAction */
               }else if(transferStatus == 1){
                  action = 0;/* pollReadActionSuccess */
               }else if(oldTransferStatus == 2){
                  action = 2;/* pollWriteAction for last action */
               }else if(oldTransferStatus == 1){
                  action = 0;/* pollReadActionSuccess for Last Action */
               }else{ 
                  /* should have never made it here .. must have been an error */
                  return;
               }
            }
            switch(action){
            case 0: /* "Success" */
               pollReadActionSuccess(count);
               break;
            case 1: /* "Size" */
               pollReadActionSize(count);
               break;
            case 2: /* "Write" */
               pollWriteAction();
               break;
            } 
	      }
	      /* Look for any async Output Timeouts that got generated */
	      checkForAsynchronousTimeouts();
      }catch(Exception e){
	      /* Errors during polling are ignored */
      }
   }
   
   /*************************************************************************
   *** Static IniProp[] 
   *************************************************************************/
   static IniProp[] objectIniProps = new IniProp[]{
      new IniProp("BoardIndex","double","none","","","always",1,0), 
	      new IniProp("ByteOrder","string","enum",byteOVals,"littleEndian","never",0,0), 
	      new IniProp("BytesAvailable","double","none","",new Integer(0),"always",0,0), 
	      new IniProp("BytesAvailableAction","callback","callback","","","never",0,1), 
	      new IniProp("BytesAvailableFcn","callback","callback","","","never",0,0), 
	      new IniProp("BytesAvailableActionCount","double","none","",new Integer(48),"whileOpen",0,1), 
	      new IniProp("BytesAvailableFcnCount","double","none","",new Integer(48),"whileOpen",0,0),
	      new IniProp("BytesAvailableActionMode","string","enum",dModeVals,"eosCharCode","whileOpen",0,1), 
	      new IniProp("BytesAvailableFcnMode","string","enum",dModeVals,"eosCharCode","whileOpen",0,0),
	      new IniProp("BytesToOutput","double","none","",new Integer(0),"always",0,0), 
	      new IniProp("ChassisIndex",
		      "double",
		      "none", 
		      "",
		      "",
		      "whileopen",
		      1,
		      0),/* VISA-GPIB-VXI specific property */
	      new IniProp("CompareBits","double","bounded",comVals,new Integer(8),"never",1,2),
	      new IniProp("EOIMode",
		      "string",
		      "enum",
		      boolVals,
		      "on",
		      "never",
		      1,
		      0),/* VISA-GPIB-VXI specific property */
	      new IniProp("EOSCharCode",
		      "ASCII Value",
		      "ASCII Value",
		      AsciiVals,
		      "LF",
		      "never",
		      1,
		      0),/* VISA-GPIB-VXI specific property */
	      new IniProp("EOSMode",
		      "string",
		      "enum",
		      EOSMVals,
		      "none",
		      "never",
		      1,
		      0),/* VISA-GPIB-VXI specific property */
	      new IniProp("ErrorAction","callback","callback","","","never",0,1),
	      new IniProp("ErrorFcn","callback","callback","","","never",0,0),	
	      new IniProp("InputBufferSize","double","none","",new Integer(512),"whileOpen",0,0), 
	      new IniProp("LogicalAddress",
		      "double",
		      "none",
		      "",
		      new Integer(0),
		      "whileOpen",
		      1,
		      0),/* VISA-GPIB-VXI specific property */
	      new IniProp("MappedMemoryBase","string","none","","0H","always",1,0), 
	      new IniProp("MappedMemorySize","double","none","",new Integer(0),"always",1,0),
	      new IniProp("MemoryBase","string","none","","0H","always",1,0),
	      new IniProp("MemoryIncrement","string","enum",MIncVals,"block","never",1,0), 
	      new IniProp("MemorySize","double","none","",new Integer(0),"always",1,0),	
	      new IniProp("MemorySpace","string","enum",MSpVals,"A16","always",1,0),
	      new IniProp("Name","string","none","","","never",0,0),
	      new IniProp("OutputBufferSize","double","none","",new Integer(512),"whileOpen",0,0), 
	      new IniProp("OutputEmptyAction","callback","callback","","","never",0,1), 
	      new IniProp("OutputEmptyFcn","callback","callback","","","never",0,0),	
	      new IniProp("PrimaryAddress","double","none","","","always",1,0),
	      new IniProp("RecordDetail","string","enum",RDetVals,"compact","never",0,0),
	      new IniProp("RecordMode","string","enum",RModeVals,"overwrite","whileRecording",0,0), 
	      new IniProp("RecordName","string","none","","record.txt","whileRecording",0,0),
	      new IniProp("RecordStatus","string","enum",boolVals,"off","always",0,0),
	      new IniProp("RsrcName","string","none","","","always",1,0),
	      new IniProp("SecondaryAddress","double","none","","","always",1,0),
	      new IniProp("Slot","double","none","",new Integer(0),"always",1,0),
	      new IniProp("Status","string","enum",StatVals,"closed","always",0,0),
	      new IniProp("Tag","string","none","","","never",0,0),
	      new IniProp("Timeout","double","none","",new Integer(10),"never",0,0),
	      new IniProp("TimerAction","callback","callback","","","never",0,1),
	      new IniProp("TimerFcn","callback","callback","","","never",0,0),
	      new IniProp("TimerPeriod","double","none","",new Integer(1),"whileOpen",0,0),
	      new IniProp("TransferStatus","string","enum",TranSVals,"idle","always",0,0),
	      new IniProp("Type","string","none","","visa-gpib-vxi","always",0,0),
	      new IniProp("UserData","any","none","",new double[0],"never",0,0),	
	      new IniProp("ValuesReceived","double","none","",new Integer(0),"always",0,0), 
	      new IniProp("ValuesSent","double","none","",new Integer(0),"always",0,0) 	
   };
   
   /**
    * Positions in objectIniProps: BoardIndex is entry 0, ChassisIndex 10, LogicalAddress 18, Name
    * 25, PrimaryAddress 29, RsrcName 34 and SecondaryAddress 35. Adding an entry before any of
    * them shifts these indexes.
    */
   static final int FBOARDINDEX = 0; 
   static final int FCHASSISINDEX = 10; 
   static final int FLOGICALADDRESS = 18; 
   static final int FNAME = 25; 
   static final int FPRIMARY_ADDRESS = 29;  
   static final int FRSRCNAME = 34; 
   static final int FSECONDARY_ADDRESS = 35; 

   
  /*************************************************************************
   *** Update property values before display or get methods executed
   *************************************************************************/
   protected void updateObjectSpecificProperties(IniProp[] props){
      // Copies the current field values into the table defaults before display or get. The Name
      // default is always rebuilt in the generated form, even when the user has renamed the
      // object.
      props[FBOARDINDEX].setDefaultValue(new Integer(boardIndex));
      props[FCHASSISINDEX].setDefaultValue(new Integer( chassisIndex));
      props[FLOGICALADDRESS].setDefaultValue(new Integer(logicalAddress));
      props[FNAME].setDefaultValue(new StringBuffer("VISA-GPIB-VXI").
          append(chassisIndex).
          append("-").
          append(logicalAddress).toString());
      props[FPRIMARY_ADDRESS].setDefaultValue(new Integer(primaryAddress));
     props[FRSRCNAME].setDefaultValue(rsrcName);
      props[FSECONDARY_ADDRESS].setDefaultValue(new Integer(secondaryAddress));
   }
     
   /*************************************************************************
   *** Object display methods
   *************************************************************************/
   public String display(){
      // An invalid object gets invalidDisplay. Otherwise status and transferStatus are used
      // directly as indexes into their enum arrays, so they must stay within those arrays.
      if(isvalid() == false){
	      return invalidDisplay();
      }else{
         return new StringBuffer().append(LINESEP).
            append("   VISA-GPIB-VXI Object Using ").
            append(info[2]).
            append(" Adaptor : ").
            append(name).
            append(LINESEP).
            append(LINESEP).
            append("   Communication Address ").
            append(LINESEP).
            append("      ChassisIndex:       ").
            append(chassisIndex).
            append(LINESEP).
            append("      LogicalAddress:     ").
            append(logicalAddress).
            append(LINESEP).
            append(LINESEP).
            append("   Communication State ").
            append(LINESEP).
            append("      Status:             ").
            append(STATUS_ENUM[status]).
            append(LINESEP).
            append("      RecordStatus:       ").
            append(RECORD_STATUS_ENUM[bool2int(recordStatus)]).
            append(LINESEP).
            append(LINESEP).
            append("   Read/Write State  ").
            append(LINESEP).
            append("      TransferStatus:     ").
            append(TRANSFER_STATUS_ENUM[transferStatus]).
            append(LINESEP).
            append("      BytesAvailable:     ").
            append(bytesAvailable).
            append(LINESEP).
            append("      ValuesReceived:     ").
            append(valuesReceived).
            append(LINESEP).
            append("      ValuesSent:         ").
            append(valuesSent).
            append(LINESEP).
            append(" ").
            append(LINESEP).toString();
      }
   }
   
   
   /**
    * Lists the properties the user can set, with the default of each choice in braces; only the
    * Fcn spellings appear, not the Action ones that also exist in the table.
    */
   public String setDisplay(){
      return new StringBuffer().
         append("    ByteOrder: [ {littleEndian} | bigEndian ] ").
         append(LINESEP).
         append("    BytesAvailableFcn").
         append(LINESEP).
         append("    BytesAvailableFcnCount").
         append(LINESEP).
         append("    BytesAvailableFcnMode: [ {eosCharCode} | byte ]").
         append(LINESEP).
         append("    ErrorFcn").
         append(LINESEP).
         append("    InputBufferSize").
         append(LINESEP).
         append("    Name").
         append(LINESEP).
         append("    OutputBufferSize").
         append(LINESEP).
         append("    OutputEmptyFcn").
         append(LINESEP).
         append("    RecordDetail: [ {compact} | verbose ]").
         append(LINESEP).
         append("    RecordMode: [ {overwrite} | append | index ]").
         append(LINESEP).
         append("    RecordName").
         append(LINESEP).
         append("    Tag").
         append(LINESEP).
         append("    Timeout").
         append(LINESEP).
         append("    TimerFcn").
         append(LINESEP).
         append("    TimerPeriod").
         append(LINESEP).
         append("    UserData").
         append(LINESEP).
         append("    ").
         append(LINESEP).
         append("    VISA-GPIB-VXI specific properties:").
         append(LINESEP).
         append("    ChassisIndex").
         append(LINESEP).   
         append("    EOIMode: [ {on} | off ]").
         append(LINESEP).
         append("    EOSCharCode").
         append(LINESEP).
         append("    EOSMode: [ {none} | read | write | read&write ]").
         append(LINESEP).
         append("    LogicalAddress").
         append(LINESEP).
         append("    MemoryIncrement [ {block} | FIFO ] ").
         append(LINESEP).
         append(" ").
         append(LINESEP).toString();
   }  
}
