/*
 * Lets a callback property open its handler in the editor. invokeContentEditor asks Matlab to
 * evaluate disp(pwd) with this cell as observer, and completed turns the result into a directory.
 * completed then builds a file name from the inspected component's RuntimeArea ancestor and a
 * function name from the component and property names. It writes the call into the property,
 * creates the file from a template when the file is missing, and opens the file at that function.
 * The template text is built once and shared by all instances.
 */
package com.mathworks.ide.inspector;

import com.mathworks.ide.browsers.PathBrowser;
import com.mathworks.ide.editor.EditorApplication;
import com.mathworks.ide.layout.RuntimeArea;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.MWButton;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;

/**
 * Create a <code>PropertyCell</code> that handles <code>Callback</code>s
 * associated with an object in the Inspector.
 * In addition to editing the value, you can open the M-file editor at
 * the function associated with the callback property.
 */
class PropertyCellCallback extends PropertyCellCustom implements CompletionObserver {
  private final static String NEWLINE = System.getProperty("line.separator");
  private final static String REPLACETAG = "<FIGUREFILENAME>";
  /**
   * Built lazily by initBoilerplateString and shared by all instances; each occurrence of
   * REPLACETAG in it is replaced by the figure file name.
   */
  private static String sBoilerPlate = null;

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

  PropertyCellCallback (PropertyViewList view, PropertyTarget target, int row, int id,
                                    NamedEditor namedEditor) {
    super (view, target, row, id, namedEditor);
  }

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

  private String getComponentTag (Component component) {
    // The component's name serves as the first part of the generated function name.
    return component.getName ();
  }

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

  private String getFigureTag (Component component) {
    Component comp;
    String fileName = "";

    /* loop through back to get the top level parent   */
    for (comp = component.getParent();
         (comp != null) && !(comp instanceof RuntimeArea);
         comp = comp.getParent()) ;

    /* check if top level parent is a RuntimeArea */
    if (comp instanceof RuntimeArea)
      fileName = ((RuntimeArea)comp).getName();

    return fileName;
  }

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

  private String getFilePath (String filePath) {
    String temp = null;

    if (filePath != null) {
      temp = filePath.trim();
      // A returned path is trimmed and given a trailing separator by platform code: backslash for
      // 1, slash for 2 and nothing otherwise. It is then converted by toJavaPath; for example, "
      // /home/u\n" on code 2 becomes "/home/u/" before conversion.
      if (PlatformInfo.getPlatform() == 1) 
        temp += "\\";
      else if (PlatformInfo.getPlatform() == 2)
        temp += "/";
      temp = PathBrowser.toJavaPath(temp);
    } else {
      // With no returned path, the JVM's working directory is used, with a slash added if it lacks
      // one.
      temp = System.getProperty("user.dir");
      if (!temp.endsWith("/")) temp += "/";
    }

    return temp;
  }

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

  private void ensureBoilerplateExistence (String filePath, String fileName) {
    File boilerplateFile;

    boilerplateFile = new File (filePath, fileName + ".m");
    // An existing file is left untouched, and only a missing one is written from the template.
    // Write or close failures are printed to standard error and not rethrown.
    if (!boilerplateFile.exists()) {
      try {
        FileWriter fw = new FileWriter(boilerplateFile);
        try {
          fw.write(generateBoilerplate(fileName));
        } finally {
          // Closed in finally, so the file is released even when the write fails.
          fw.close();
        }
      }
      catch (Throwable t) {
        System.err.println("Could not create m-file template");
        System.err.println(t);
      }
    }
  }

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

  void invokeContentEditor () {
    Matlab matlab = new Matlab ();
    // The result is delivered to completed, since this cell is passed as the observer.
    matlab.eval ("disp(pwd)", this);
  }

  //-----------------------------------------------------------------------
  //-----------------------------------------------------------------------

  public void completed (int status, Object returnVal) {
    Object  thisObject = null;

    String  filePath;

    // Any result that is not a String, including null, falls back to the working directory.
    if (returnVal instanceof String) {
      filePath = getFilePath((String)returnVal);
    } else {
      filePath = getFilePath(null);
    }

    // Only the first inspected object is used, and nothing happens unless it is a Component.
    thisObject = ((PropertyCell)this).getView().getTarget().getObjects()[0];
    if (thisObject instanceof Component) {
      String figFile = getFigureTag((Component)thisObject);
      // For example, a component named ok under a RuntimeArea named myfig, editing property
      // Callback, gives function ok_Callback, value myfig('ok_Callback'); and file <dir>myfig.m.
      String func = getComponentTag((Component)thisObject) + "_" +
                    ((PropertyCell)this).getName();
      // The directory already ends in a separator from getFilePath, so the name is appended
      // directly.
      String fullfile = filePath + figFile + ".m";
      String comment = null;

      // Buttons also get a comment line quoting their label, which is passed to the editor along
      // with the function name.
      if (thisObject instanceof MWButton) {
        String label = ((MWButton) thisObject).getLabel();
        comment =  "%--- This code is called by the button labelled \"" + label + "\"";
      }

      ((PropertyCell)this).getEditor().setAsText (figFile + "('" + func +"');"); 
      // The file is created before the editor is asked to open it, so the editor opens a file that
      // already exists.
      ensureBoilerplateExistence (filePath, figFile);
      EditorApplication.openDocumentToFunction(fullfile, func, comment);
    }
  }

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

  private static String generateBoilerplate (String figureFileName) {
    String boilerplateString = "";
    int begin, end;

    begin = 0;
    end = 0;
    // Builds the shared template on first use.
    if (sBoilerPlate == null) {
      initBoilerplateString ();
    }

    // Copies the text between tags and inserts the name at each tag until no tag remains. For
    // example, "a<FIGUREFILENAME>b" with name fig gives "afigb", with begin jumping 16 characters
    // past each tag.
    while (end != -1) {
      end = sBoilerPlate.indexOf (REPLACETAG, begin);
      if (end != -1) {
        boilerplateString += sBoilerPlate.substring (begin, end);
        boilerplateString += figureFileName;
        begin = end+REPLACETAG.length();
      } else if (end == -1) {
        boilerplateString += sBoilerPlate.substring (begin);
      }
    }
    return boilerplateString;
  }

//-------------------------------------------------------------------------
//-------------------------------------------------------------------------

  private static void initBoilerplateString () {
    if (sBoilerPlate == null) {
      // Every line ends with the system line separator, so the written file uses the platform's
      // line endings.
      String newLine = NEWLINE;
      sBoilerPlate =
         "function varargout = <FIGUREFILENAME>(varargin)"+newLine
        +"% <FIGUREFILENAME> Callback and initialization file."+newLine
        +"%   <FIGUREFILENAME> initializes a preconstructed figure with FileName "+newLine
        +"%   <FIGUREFILENAME>.  HANDLE=<FIGUREFILENAME> returns the handle of "+newLine
        +"%   the figure.  [ ... ] = <FIGUREFILENAME>('SubFunctionName', ... ) "+newLine
        +"%   executes the appropriate subfunction in <FIGUREFILENAME>."+newLine
        +"%"+newLine
        +"%   This function is used to execute the callbacks of a figure and "+newLine
        +"%   its children and to create the figure.  GUIDE automatically"+newLine
        +"%   generates the function prototypes contained in this file based"+newLine
        +"%   upon an object's callback-type and TAG. An additional function "+newLine
        +"%   prototype is supplied to allow the code that creates a figure "+newLine
        +"%   to be called from other subfunctions."+newLine
        +"%"+newLine
        +"%   Guide creates this file.  You can change the function or modify "+newLine
        +"%   the help here if you wish.  Any function prototypes defined "+newLine
        +"%   in this file remain in this file unless manually deleted."+newLine
        +"%   "+newLine
        +"%   See Also: GUIDE, HGLOAD, HGSAVE."+newLine
        +""+newLine
        +"% Uncomment the code below if this function no longer works due to "+newLine
        +"% changes you have made."+newLine
        +"% if (nargin==0),"+newLine
        +"%    varargout{1}=createFigure();"+newLine
        +"% else,"+newLine
        +"%   feval(varargin{:});"+newLine
        +"% end"+newLine
        +""+newLine
        +""+newLine
        +""+newLine
        +"% Create the figure"+newLine
        +"if (nargin == 0), "+newLine
        +""+newLine
        +""+newLine
        +"  % Load the figure"+newLine
        +"  varargout{1}=createFigure();"+newLine
        +""+newLine
        +"  % Insert additional figure initialization statements here. For"+newLine
        +"  % example, include UserData property definitions and statements"+newLine
        +"  % that enable objects here."+newLine
        +""+newLine
        +""+newLine
        +"% Execute the callback"+newLine
        +"else,"+newLine
        +""+newLine
        +"  % Insert general setup code that should be executed before any "+newLine
        +"  % callback.  Typically, include statements that initialize data "+newLine
        +"  % variables, mouse pointers and handles here. For more complexity, "+newLine
        +"  % you can use a switch statement to build up a switchyard for "+newLine
        +"  % subfunction calls. For example:"+newLine
        +"  %"+newLine
        +"  % switch varargin{1},"+newLine
        +"  %   case 'mybutton1_callback', "+newLine
        +"  %     varargout{1:2}=mybutton1_callback(figHandle);"+newLine
        +"  %   case 'mybutton2_callback', "+newLine
        +"  %     varargout{1}=mybutton2_callback();"+newLine
        +"  %   otherwise,"+newLine
        +"  %     feval(varargin{:});"+newLine
        +"  % end"+newLine
        +""+newLine
        +"  % Execute the specified callback.  If outputs are required from the "+newLine
        +"  % subfunction being called, you need to add them to the function "+newLine
        +"  % prototype.  In that case, you should use a switchyard construct "+newLine
        +"  % similar to the one above."+newLine
        +"  feval(varargin{:});"+newLine
        +""+newLine
        +"  % Insert general setup code that should be executed following any "+newLine
        +"  % callback. For example, insert statements that set UserData and "+newLine
        +"  % the mouse pointer back to an arrow here. "+newLine
        +""+newLine
        +""+newLine
        +"end % if (nargin == 0)"+newLine
        +""+newLine
        +"function varargout = createFigure()"+newLine
        +"% Execute initialization code for the figure"+newLine
        +"% This function is used to create the figure associated with this "+newLine
        +"% file. This function is machine generated and may be called by "+newLine
        +"% other subfunctions."+newLine
        +""+newLine
        +"figHandle = hgload(mfilename);"+newLine;
    }
  }
}
