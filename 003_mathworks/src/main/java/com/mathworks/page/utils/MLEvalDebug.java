package com.mathworks.page.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Debug interface used for allowing a test environment 
 * to be initialized without needing Matlab present.
 */
public class MLEvalDebug extends MLEvalListenerAdapter
{
    private static File fLogFile = null;
    
    /**
     * These are compile-time constants, so classes that read them inline the value and must be
     * recompiled when they change. BYPASS_MATLAB always follows DEBUG.
     */
    public static final boolean DEBUG = false;
    public static final boolean BYPASS_MATLAB = DEBUG;
    public static final boolean PROXY_MATLAB = false;

    /**
     * @return debug log file
     */
    private static File getDebugLogFile()
    {
        // The first call creates or truncates JavaTest.txt in the working directory and writes a
        // header line. Later calls return the cached File without touching the disk. If the write
        // fails, the File is cached anyway and never retried.
        if(fLogFile == null)
        {
            fLogFile = new File(System.getProperty("user.dir"), "JavaTest.txt");
            try
            {
                FileOutputStream tempFileOut = new FileOutputStream(fLogFile);
                String startMessage = 
                    "========== Beginning Log: " + fLogFile.toString() + " ===========" + System.getProperty("line.separator");                        
                // getBytes uses the platform default charset.
                tempFileOut.write(startMessage.getBytes());
                tempFileOut.close();
            }
            catch(IOException ioe)
            {
                System.out.println("Could not initialize log file: " + fLogFile.toString());
            }
        }
    
        return fLogFile;
    }
    
    /**
     * Pass the given message on to the debug log
     */
    public static void writeDebugLog(String message)
    {
        // A null message throws NullPointerException before reaching the discarding overload.
        writeDebugLog(message.getBytes());
    }
    
    /**
     * Debug logging is disabled; the bytes are discarded.
     */
    private static void writeDebugLog(byte[] data)
    {
    }
    
    
    /**
     * @return readable representation of the given object
     */
    public static String getDebugString(Object obj)
    {
        if(obj == null)
        {
            return "[null]";
        }
        else if(obj instanceof double[])
        {
            int length = ((double[])obj).length;
            
            // Arrays of fewer than 10 doubles are printed in full. Longer ones are summarized,
            // e.g. 12 elements give "[double length = 12 ]".
            return (length < 10 ? MatlabData.convertToText((double[])obj) : "[double length = " +
                Integer.toString(length) + " ]");
        }
        else if(obj instanceof Object[])
        {
            // Nested arrays recurse, e.g. {"a", null} gives "{ a [null] }".
            return getDebugString((Object[])obj);
        }
        else
        {
            return obj.toString();
        }
    }
    
    
    /**
     * @return readable representation of the given object array.
     */
    public static String getDebugString(Object[] objects)
    {
        String text = "{ ";
        
        for(int n = 0; n < objects.length; n++)
        {
            text += getDebugString(objects[n]) + " ";
        }
        
        return text + "}";
    }
    
    
    /**
     * @return readable description of the given function call 
     */
    public static String buildDebugString(String command, Object[] args)
    {
        String description = command + "( ";
    
        // Every argument is followed by a space and " )" adds another. ("get", {"Color"}) gives
        // "get( Color  )". A null args array throws NullPointerException.
        for(int n = 0; n < args.length; n++)
        {
            description += getDebugString(args[n]) + " ";
        }
        
        return description + " )";
    }
    
    


    /**
     * Intercepts a call to Matlab so that we can dictate the return value for 
     * a specific Matlab call, or report a failure for any other call.
     */
    public static void interceptMatlabCall(final String comm, Object[] args, final int nargout, 
                final MLEvalListener listener, final Object[] extras)
    {
        final String command = comm;

        Object data = null;
        
        // For "jpropeditutils", args[0] must be a String, or the cast throws ClassCastException.
        // Any subcommand other than jinit or jget leaves data null and is reported as a failure.
        if(command.equals("jpropeditutils"))
        {
            if(((String)args[0]).equals("jinit"))
            {
                // jinit answers with five items in this order: value names, values, option names,
                // options, path. jget answers with only the first two.
                data = new Object[]{getDummyValueProperties(), getDummyValues(), getDummyOptionProperties(), 
                                                                getDummyOptions(), getDummyPath()};
            }
            else if(((String)args[0]).equals("jget"))
            {
                data = new Object[]{getDummyValueProperties(), getDummyValues()};
            }
        }
        // Return a fixed value for the 'light' function.
        else if(command.equals("light"))
        {
            // Any command not matched above keeps data null and reaches the listener as
            // evalFailure.
            data = new double[]{1.2345678};
        }
        
        // Put all the data and what the eval listener is in one object so that they 
        // don't get lost along the way. 
        Object[] allValues = {new Integer(nargout), data, extras, listener};

        // Deliver the result as if it came back from Matlab.
        new MLEvalDebug().evalSuccess(0, "", allValues);
    }

    /*
     * Unpacks the values packed by interceptMatlabCall and relays them to
     * the original listener; a null value is reported as a failure.
     */
    public void evalSuccess(int id, Object completionObj, Object[] returnValues)
    {
        // The id and completion object are ignored; everything needed is
        // packed into returnValues.
        int nargout = ((Integer)returnValues[0]).intValue();
        // These indexes must match the packing order in interceptMatlabCall: nargout, data,
        // extras, listener.
        Object value = returnValues[1];
        Object[] extras = (Object[])returnValues[2];
        // The listener always receives nargout in the command ID position.
        MLEvalListener listener = (MLEvalListener)returnValues[3];

        // A null value is the only thing that turns this into a failure. The id and completion
        // object play no part.
        if( value != null )
        {
        	if( extras == null )
        		listener.evalSuccess(nargout, value);
        	else listener.evalSuccess(nargout, value, extras);
        }
        else
        {
        	if( extras == null )
        		listener.evalFailure(nargout, "Matlab call intercepted");
           else listener.evalFailure(nargout, "Matlab call intercepted", extras);
        }
    }
    
    /**
     * The description is ignored. Success or failure is decided only by whether the packed value
     * is null.
     */
    public void evalFailure( int commandID, String description, Object[] returnValues )
    { evalSuccess(commandID, "", returnValues); }
    
    /**
     * @return dummy value properties
     */
    private static String[] getDummyValueProperties()
    {
        return new String[]{"BusyAction", "ButtonDownFcn", "Children", "Clipping", "Color", "CreateFcn", "DeleteFcn",
            "EraseMode", "HandleVisibility", "HitTest", "Interruptible", "LineStyle", "LineWidth", "Marker", 
            "MarkerEdgeColor", "MarkerFaceColor", "MarkerSize", "Parent", "Selected", 
            "SelectionHighlight", "Tag", "Type", "UIContextMenu", "UserData", "Visible",
            "XData", "YData", "ZData"};
    }
    
    /**
     * @return dummy values (should be same size and order as value properties)
     */
    private static Object[] getDummyValues()
    {
        // There must be 28 entries in the same order as getDummyValueProperties, e.g. index 4
        // "Color" is {0, 0.5, 0} and index 21 "Type" is "line".
        Object[] values = new Object[28];
        values[0] = "queue";
        values[1] = "";
        values[2] = new double[]{};
        values[3] = "on";
        values[4] = new double[]{0, 0.5, 0};
        values[5] = "";
        values[6] = "";
        values[7] = "normal";
        values[8] = "on";
        values[9] = "on";  
        values[10] = "on";
        values[11] = "-";
        values[12] = new double[]{0.5};
        values[13] = "none";
        values[14] = "auto";
        values[15] = "none";
        values[16] = new double[]{6};
        values[17] = new double[]{74.000732421875};
        values[18] = "on";
        values[19] = "on";
        values[20] = "";
        values[21] = "line";
        values[22] = new double[]{};
        values[23] = "";
        values[24] = "on";
        values[25] = new double[]{1, 2, 3, 4, 5};
        values[26] = new double[]{3, 1, 4, 9, 2};
        values[27] = new double[]{};
        
        return values;
    }
    
    /**
     * @return dummy option properties
     */
    private static String[] getDummyOptionProperties()
    {
        // This is the value property list without "Type", so it has 27 names. getDummyOptions must
        // keep the same count and order.
        return new String[]{"BusyAction", "ButtonDownFcn", "Children", "Clipping", "Color", "CreateFcn", "DeleteFcn",
            "EraseMode", "HandleVisibility", "HitTest", "Interruptible", "LineStyle", "LineWidth", "Marker", 
            "MarkerEdgeColor", "MarkerFaceColor", "MarkerSize", "Parent", "Selected", 
            "SelectionHighlight", "Tag", "UIContextMenu", "UserData", "Visible",
            "XData", "YData", "ZData"};        
    }
    
    /**
     * @return dummy options (should be same size and order as option properties)
     */
    private static Object[] getDummyOptions()
    {
        // An empty array marks a property with no fixed set of choices, e.g. "Color". "Clipping"
        // lists "on" and "off".
        return new Object[]{new String[]{"queue" ,"cancel"}, new String[]{}, new String[]{}, new String[]{"on" ,"off"}, 
                                        new String[]{}, new String[]{}, new String[]{}, new String[]{"normal", "background", "xor", "none"},
                                        new String[]{"on", "callback", "off"}, new String[]{"on", "off"}, new String[]{"on", "off"},
                                        new String[]{"-", "--", ":", "-.", "none"}, new String[]{}, 
                                        new String[]{"+", "o", "*", ".", "x", "square", "diamond", "v", "^", ">", "<", "pentagram", "hexagram", "none"},
                                        new String[]{"none", "auto"}, new String[]{"none", "auto"}, new String[]{}, new String[]{}, 
                                        new String[]{"on", "off"}, new String[]{"on", "off"}, new String[]{}, 
                                        new String[]{}, new String[]{}, new String[]{"on" ,"off"}, new String[]{}, new String[]{}, new String[]{}};
    }
    
    /**
     * @return dummy proxy path
     */
    private static String getDummyPath()
    {
        return ".toolbox.matlab.graphics.";
    }
}
