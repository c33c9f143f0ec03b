package com.mathworks.ide.layout;

import com.mathworks.hg.types.HGRectangle;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwt.message.MWLooper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/************************************************************************** 
 * LayoutLooper.java - initialize the MWT looper and communicate with
 * MATLAB for the layout tools.
 */

// ===========================================================================
final class LayoutLooper
{
    
    /** Looper state and MATLAB connection for Layout */
    private static boolean sAvailable;
    private static MWLooper sLooper;
    private static Matlab sMatlab;
    /**
     * The buffer is kept from the first completed copy and handed back on every later copy.
     * canPaste looks only at this field, while paste needs sCopyContents.
     */
    private static Object sCopyBuffer;
    private static double[] sCopyContents;  // the dble handles from most recent copy

    /**
     * Every request below calls this function with one of these command names as its first
     * argument.
     */
    private static final String HELPER_FUNCTION = "guidefunc";
    private static final String NEW_FIGURE = "newFigure";
    private static final String NEW_UICONTROL = "newUicontrol";
    private static final String NEW_AXES = "newAxes";
    private static final String READ_FIGURE = "readFigure";
    private static final String DUPLICATE = "duplicate";
    private static final String COPY = "copy";
    private static final String ACTIVATE_FIGURE = "activateFigure";
    private static final String SNAPSHOT_FIGURE = "snapshotFigure";
    private static final String DELETE = "delete";
    private static final String MOVE = "move";
    private static final String MOVE_TO_FRONT = "moveToFront";
    private static final String MOVE_TO_BACK = "moveToBack";
    private static final String MOVE_FORWARD = "moveForward";
    private static final String MOVE_BACKWARD = "moveBackward";
    private static final String RESIZE_FIGURE = "resizeFigure";

    /** The file menuitem strings for HELPER_FUNCTION function */
    public static final String OPEN_FIGURE = "openFigure";
    public static final String HELP_USING_LAYOUT = "helpUsingLayout";
    public static final String HELP_CREATING_GUIS = "helpCreatingGUIs";
    public static final String SAVE = "save";
    public static final String SAVE_AS = "saveAs";
    private static final String APPLICATION_OPTIONS = "applicationOptions";
    private static final String EDIT_CALLBACK = "editCallback";

    
    /** Initialize the looper and create a Matlab object. */
    static
    {
        // Without MATLAB, sAvailable stays false and sLooper and sMatlab stay null. Every method
        // checks sAvailable before touching sMatlab.
        if( Matlab.isMatlabAvailable() )
        {
            sAvailable = true;
            sLooper = new MWLooper( "Layout Looper" );
            sMatlab = new Matlab( sLooper );
        }
    }

    static boolean isAvailable()
    {
        return sAvailable;
    }
    
    static boolean canPaste()
    {
        // This becomes true once any copy completes with a result, whatever sCopyContents holds
        // later.
        if( sCopyBuffer == null )
        {
            return false;
        }
        else
        {
            return true;
        }
        
    }
    
    
    /** 
     * Get the execution status of a matlab call.
     * @param status from any matlab execution.
     * @return the execution status.
     */
    static int checkStatus( int status )
    {
        return Matlab.getExecutionStatus( status );
    }

    /**
     * Executed M-code with no outputs.
     * @param code the code to be execute.
     */    
    static void requestEval( String code )
    {
        if( sAvailable )
        {
            sMatlab.evalNoOutput( code );
        }
    }

    /** 
     * Ask Matlab to create a new figure.
     * @param observer the LayoutEditor to be notified.
     */
    static void requestFigure( CompletionObserver observer )
    {
        if( sAvailable )
        {
            // observer must be a LayoutEditor, or the cast throws ClassCastException. It is sent
            // both as an argument and as the completion target.
            Object objs[] = {NEW_FIGURE, (LayoutEditor) observer};
            sMatlab.feval( HELPER_FUNCTION, objs, 3, observer );
        }
        else
        {
            // Without MATLAB the observer still gets a completion, with exception code -1 and a
            // null result, so callers need not check isAvailable first.
            observer.completed( -1, null );
        }
    }

    /**
     * @param target handle to the object to delete.
     * @see #requestFigure
     * @see <code>matlab:help guidefunc</code> for full descriptions of the methods. 
     */
    static void deleteObject( Object target )
    {
        // A null target is ignored silently. No completion is reported, since no observer is
        // taken.
        if( !sAvailable || target == null  )
        {
            return;
        }

        Object objs[] = {DELETE, target};
        sMatlab.feval( HELPER_FUNCTION, objs, null );
    }
    
    static void activateFigure( Object fig, CompletionObserver observer )
    {
        // Unlike the request methods, this never calls the observer when MATLAB is unavailable.
        if( sAvailable )
        {
            Object objs[] = {ACTIVATE_FIGURE, fig};
            sMatlab.feval( HELPER_FUNCTION, objs, observer );
        }
    }

    /**
     * Open the application options dialog box.
     * @param fig the figure associated with the application options.
     */
    static void applicationOptions( Object fig )
    {
        if( sAvailable )
        {
            Object objs[] = {APPLICATION_OPTIONS, fig};
            sMatlab.feval( HELPER_FUNCTION, objs, null );
        }
    }

    /**
     * @param parent handle to the parent Figure 
     * @param observer the wrapper to be notified
     * @param autoclick unused.
     */
    static void requestUIControl( Object parent, 
                                  GObjectWrapper observer,
                                  int autoclick )
    {
        if( sAvailable )
        {
            // observer must be an LOControlWrapper whose control is a GObjectProxy. autoclick is
            // never read.
            GObjectProxy proxy = 
                ((GObjectProxy)( (LOControlWrapper) observer).getControl());
        
            String label[] = proxy.getStringArray();
            double[] position = calcPosition( proxy );
            String style = proxy.getStyleString();

            Object objs[] = { NEW_UICONTROL, 
                              parent, 
                              position, 
                              style, 
                              label,
                              proxy };

            sMatlab.feval( HELPER_FUNCTION, objs, 2, observer );
        }
        else
        {
            observer.completed( -1, null );
        }
    }


    
    /**
     * @param parent handle to the parent Figure 
     * @param observer the wrapper to be notified
     * @param autoclick unused.
     */
    static void requestAxes( Object parent, 
                             GObjectWrapper observer,
                             int autoclick )
    {
        if( sAvailable )
        {
            GObjectProxy proxy = 
                ((GObjectProxy)( (LOControlWrapper) observer).getControl());
        
            double[] position = calcPosition( ((LOControlWrapper) observer).getControl() );

            Object objs[] = { NEW_AXES, 
                              parent, 
                              position, 
                              proxy };

            sMatlab.feval( HELPER_FUNCTION, objs, 2, observer );
        }
        else
        {
            observer.completed( -1, null );
        }
    }

    /**
     * Move the selected object to its current position.
     * @param target handle to the object.
     * @param comp the component whose bounds give the new position.
     * @param observer who to notify when finished.
     */
    static void requestMove( Object target, 
                             Component comp,
                             CompletionObserver observer )
    {
        if( sAvailable )
        {
            // The position is taken from comp's current bounds, so comp must already have been
            // moved before this call.
            double[] position = calcPosition( comp );
            
            Object objs[] = { MOVE, 
                              target, 
                              position };

            sMatlab.feval( HELPER_FUNCTION, objs, 1, observer );
        }
        else
        {
            observer.completed( -1, null );
        }
    }

    /**
     * Move the selected object to front of the stack.
     * @param wrapper a GObjectWrapper with its objects handle.
     */
    static void moveToFront( GObjectWrapper wrapper )
    {
        if( sAvailable )
        {
            Object objs[] = { MOVE_TO_FRONT,  
                              wrapper.getHandle() };

            sMatlab.feval( HELPER_FUNCTION, objs, null );
        }
    }

    /**
     * Move the selected object to back of the stack.
     * @param wrapper a GObjectWrapper with its objects handle.
     */
    static void moveToBack( GObjectWrapper wrapper )
    {
        if( sAvailable )
        {
            Object objs[] = { MOVE_TO_BACK,  
                              wrapper.getHandle() };

            sMatlab.feval( HELPER_FUNCTION, objs, null );
        }
    }

    /**
     * Move the selected object one step forward in the stack.
     * @param wrapper a GObjectWrapper with its objects handle.
     */
    static void moveForward( GObjectWrapper wrapper )
    {
        if( sAvailable )
        {
            Object objs[] = { MOVE_FORWARD,  
                              wrapper.getHandle() };

            sMatlab.feval( HELPER_FUNCTION, objs, null );
        }
    }

    /**
     * Move the selected object one step backward in the stack.
     * @param wrapper a GObjectWrapper with its objects handle.
     */
    static void moveBackward( GObjectWrapper wrapper )
    {
        if( sAvailable )
        {
            Object objs[] = { MOVE_BACKWARD,  
                              wrapper.getHandle() };

            sMatlab.feval( HELPER_FUNCTION, objs, null );
        }
    }
    
    /**
     * Calculate the position [x y width height] with the Y coordinate
     * measured from the bottom of the parent.
     * @param comp the GObjectComponent
     */
    private static double[] calcPosition( Component comp )
    {
        // comp must have a parent, whose height is used to flip Y. For example, parent height 400
        // with bounds y 50 and height 30 gives a bottom-based y of 320.
        Rectangle rect = comp.getBounds();
        Dimension pd = comp.getParent().getSize();

        double[] position = new double[4];
        position[0] = rect.x;
        position[1] = pd.height - rect.y - rect.height;
        position[2] = rect.width;
        position[3] = rect.height;

        return position;
    }
    
    /**
     * Read a figure and convert it to a panel.
     * @param filename to read.
     * @param observer who to notify when finished.
     */
    static void readFigure( String filename, CompletionObserver observer )
    {
        if( sAvailable )
        {
            Object objs[] = { READ_FIGURE, (LayoutEditor) observer, filename };
            sMatlab.feval( HELPER_FUNCTION, objs, 6, observer );
        }
        else
        {
            observer.completed( -1, null );
        }
    }

    
    /**
     * Request a snapshot of a figure.
     * @param handle of the figure
     * @param observer who to notify per completion.
     */
    static void snapshotFigure( double handle, CompletionObserver observer )
    {
        if( sAvailable )
        {
            Object objs[] = { SNAPSHOT_FIGURE, (LayoutEditor) observer, 
                              new Double(handle) };
            sMatlab.feval( HELPER_FUNCTION, objs, 6, observer );
        }
        else
        {
            observer.completed( -1, null );
        }
    }
    

    /**
     * Duplicate the selected objects.
     * @param parent the parent figure.
     * @param children the Vector of children to be duplicated.
     * @param offset the X-Y offset for  where to place the new children.
     * @param observer who to notify when finished.
     */
    static void duplicate( Object parent, Vector children, 
                           Point offset, CompletionObserver observer )

    {
        if( sAvailable )
        {
            // An empty Vector still makes the call, with a zero-length handle array.
            int nchildren = children.size();
            double[] handles = new double[nchildren];
            double[] xy = new double[2];
            for( int i=0; i<nchildren; i++ )
            {
                GObjectWrapper wrapper = 
                    (GObjectWrapper) children.elementAt(i);
                // getHandle must return a double[], and only its first element is sent.
                handles[i] = ((double[]) wrapper.getHandle())[0];
            }
            xy[0] = offset.x; xy[1] = offset.y;
            Object objs[] = { DUPLICATE, handles, parent, xy };
            sMatlab.feval( HELPER_FUNCTION, objs, 3, observer );
        }
        else
        {
            observer.completed( -1, null );
        }
    }

    /**
     * Copy a selected objects and place the new objects in the 
     * paste buffer.  
     * @param children the Vector of children to be copied.
     * @param layoutArea the LayoutArea whose paste command is updated.
     */
    static void copy( Vector children, LayoutArea layoutArea )

    {
        // Without MATLAB nothing happens and no completion is sent, so the paste buffer stays as
        // it was.
        if( sAvailable )
        {
            int nchildren = children.size();
            double[] handles = new double[nchildren];
            for( int i=0; i<nchildren; i++ )
            {
                GObjectWrapper wrapper = 
                    (GObjectWrapper) children.elementAt(i);
                handles[i] = ((double[]) wrapper.getHandle())[0];
            }
            // The current buffer is sent along, or null before the first copy. CopyCompleted
            // records what the helper returns.
            Object objs[] = { COPY, handles, sCopyBuffer };
            sMatlab.feval( HELPER_FUNCTION, objs, 2, new CopyCompleted(layoutArea) );
        }
    }
    
    /**
     * Open the Callback Editor for the selected object.
     * @param subject handle to the object.
     * @param cbtype the name of the type of callback.
     * @see #SAVE
     * @see #SAVE_AS
     */
    static void editCallback( Object subject, String cbtype )
    {
        if( sAvailable )
        {
            Object objs[] = { EDIT_CALLBACK, subject, cbtype };
            sMatlab.feval( HELPER_FUNCTION, objs, 0, null );
        }           
    }          
                    
                                    
    /**
     * Paste the most recently copied objects.
     * @param parentFigure the figure
     * @param point the X-Y location for the pasted objects.
     * @param observer who to notify when finished.
     */
    static void paste( Object parentFigure, Point point, CompletionObserver observer )

    {
        // Paste reuses the DUPLICATE command on the handles from the last copy. Before any copy it
        // completes with -1, as in the unavailable case.
        if( sAvailable && sCopyContents != null )
        {
            double[] position = new double[2];
            position[0] = point.x; position[1] = point.y;

            Object objs[] = { DUPLICATE, 
                              sCopyContents, 
                              parentFigure,
                              position };
            sMatlab.feval( HELPER_FUNCTION, objs, 3, observer );
        }
        else
        {    
            observer.completed( -1, null );
        }
    }

    /**
     * @see UpdateObject
     */
    static void updateObject( Object adapter,
                              GObjectProxy proxy,
                              Component comp )
    {
        if( sAvailable )
        {
            // The update is queued with whenMatlabReady rather than run here. The proxy and
            // component are held until it runs.
            Matlab.whenMatlabReady( new UpdateObject( adapter, proxy, comp ) );
        }
    }

    /**
     * @see UpdateFigure
     */
    static void updateFigure( Object adapter,
                              Container container,
                              Enumeration cenum,
                              Component comp )
    {
        if( sAvailable )
        {
            Matlab.whenMatlabReady( new UpdateFigure( adapter, container, cenum, comp ) );
        }
    }
    
    /**
     * Resize the Figure
     * @param handle the figure handle.
     * @param pos the new figure size.
     * @param observer who to notify when finished.
     */
    static void resizeFigure( Object handle, Point pos, CompletionObserver observer )
    {
        if( sAvailable )
        {
            double[] xy = new double[2];
            // Both coordinates of pos are sent as a two-element array.
            xy[0] = (double) pos.x;
            xy[1] = (double) pos.y;
            Object objs[] = { RESIZE_FIGURE, handle, xy };
            sMatlab.feval( HELPER_FUNCTION, objs, 1, observer );
        }
        else
        {
            observer.completed( -1, null );
        }
    }
    
    /**
     * Execute a command of the helper function.
     * @param code the command to execute.
     */
    static void executeInM( String code )
    {
        if( sAvailable )
        {
            // code is the helper command name itself, sent as the only argument.
            Object[] s = { code };
            sMatlab.feval( HELPER_FUNCTION, s, 0, null );
        }
    }
    
    /**
     * Execute a command of the helper function with an argument.
     * @param code the command to execute.
     * @param accessor the argument passed with the command.
     */
    static void executeInM( String code, Object accessor )
    {
        if( sAvailable )
        {
            Object[] args = new Object[2];
            args[0] = code;
            args[1] = accessor;
            sMatlab.feval( HELPER_FUNCTION, args, 0, null );
        }
    }
    
    /**
     * CopyCompleted is notified when the copy buffer is load
     * at completion of feval.
     */
    private static class CopyCompleted implements CompletionObserver
    {
        private LayoutArea fLayoutArea;
        
        CopyCompleted( LayoutArea layoutArea )
        {
            fLayoutArea = layoutArea;
        }

        public void completed( int exceptionCode,
                               Object result ) 
        {
            // exceptionCode is ignored, and only a non-null result updates state. The result must
            // be an Object[] holding the handles at index 0 and the buffer at index 1.
            if( sAvailable && result != null )
            {
                Object[] results = (Object[]) result;
                sCopyContents = (double[]) results[0];
                // The buffer is kept from the first copy only; later results replace just the
                // contents.
                if( sCopyBuffer == null )
                {
                    sCopyBuffer = results[1];
                }
                if( fLayoutArea != null )
                {
                    // Refreshes the paste command now that contents exist.
                    fLayoutArea.updatePasteCmd();
                }
            }
        }
    }

    /**
     * UpdateObject is a Runnable.  This is work done to update the
     * the "header" information for the selected object.
     */
    private static class UpdateObject implements Runnable
    {
        private Object fAdapter;
        private GObjectProxy fProxy;
        private Component fComponent;
        
        UpdateObject( Object adapter, GObjectProxy proxy, Component comp )
        {
            fAdapter = adapter;
            fProxy = proxy;
            fComponent = comp;
        }
            
        /**
         * The order matters: the proxy takes the new properties before the repaint, so the label
         * shows the updated name. repaint(5) asks for a repaint within 5 ms.
         */
        public void run() 
        {
            // update the object properties
            fProxy.updateProxy( fAdapter );
            // update the name of the object label.
            fComponent.repaint( 5 );
        }
    }
    
    /**
     * UpdateFigure is a Runnable.  This is work done to update the
     * the figure "header" information.
     */
    private static class UpdateFigure implements Runnable
    {
        private UDDObject fAdapter;
        private Container fContainer;
        private Enumeration fEnumeration;
        private Component fComponent;
        
        UpdateFigure( Object adapter,
                      Container container,
                      Enumeration enumeration,
                      Component comp )
        {
            fAdapter = (UDDObject) adapter;
            fContainer = container;
            fEnumeration = enumeration;
            fComponent = comp;
        }
        
        public void run() 
        {
            // If Units is missing or not an Integer, it is treated as already 4, so no switch or
            // restore happens.
            int internalUnits = 4;
            Object val = fAdapter.getPropertyValue( "Units" );
            if( val != null && val instanceof Integer )
            {
                internalUnits = ((Integer) val).intValue();
            }
            
            // temporarily switch to units 4 while reading the position
            if( internalUnits != 4 )
            {
                fAdapter.setPropertyValue( "Units", new Integer( 4 ) );
            }
            
            //------------------------------------------------
            // first make sure the position is the same
            // as the internal LayoutArea panel.
            //------------------------------------------------
            val = fAdapter.getPropertyValue( "Position" );
            // Only a non-null HGRectangle position is used. Otherwise nothing is resized, but
            // units are still restored.
            if( val != null && val instanceof HGRectangle )
            {
                HGRectangle adapterrect = (HGRectangle) val;
                // Values are truncated to int before comparing, so a width of 300.7 matches a
                // 300-pixel container.
                int width = (int) adapterrect.getWidth();
                int height = (int) adapterrect.getHeight();
                Dimension csize = fContainer.getSize();
                
                // Children are updated only when the size differs. If it matches, fEnumeration is
                // left unread.
                if( (width != csize.width) || 
                    (height != csize.height) )
                {
                    // constraints have changed
                    fContainer.setSize( width, height );
                    // The container is resized and laid out before the children are updated from
                    // their beans.
                    LayoutArea.forceLayout( fContainer );
                    // update all children
                    while( fEnumeration.hasMoreElements() )
                    {
                        // fEnumeration is consumed here, so a second run of this runnable would
                        // update no children. Each element must be an LOControlWrapper whose
                        // control is a GObjectProxy and whose bean is a UDDObject.
                        GObjectWrapper wrapper = (GObjectWrapper) fEnumeration.nextElement();
                        ((GObjectProxy)( (LOControlWrapper) wrapper).getControl()).
                            updatePosition( (UDDObject) wrapper.getBean() );
                    }
                    fComponent.repaint( 5 );
                }
            }
            
            if( internalUnits != 4 )
            {
                // Puts the figure's own Units back after the read.
                fAdapter.setPropertyValue( "Units", new Integer( internalUnits ) );
            }
        }
    }
}
