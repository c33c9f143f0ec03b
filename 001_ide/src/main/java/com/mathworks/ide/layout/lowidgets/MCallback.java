/*
 * Routes AWT and table events to a MATLAB function. One MCallback object implements every listener
 * interface, but each handler fires only when the callback is active and fName equals the
 * LOEvents.NAMES entry tied to that handler, so an object registered on many sources reacts to
 * just one kind of event. The LOEvents object from the constructor or setEvents supplies the
 * function and component names, and execute() joins them into a call string passed to
 * Matlab.evalConsoleOutput. setActive(false) silences every handler without unregistering the
 * listener.
 */
package com.mathworks.ide.layout.lowidgets;

import com.mathworks.ide.layout.LayoutEditor;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwt.table.ValueEvent;
import com.mathworks.mwt.table.ValueListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * Class used to maintain information about callbacks..
*/
public class MCallback 
    implements ActionListener, MouseListener, MouseMotionListener,
               ItemListener, AdjustmentListener, ValueListener,
               TextListener, FocusListener
{
    private String fName;
    private boolean     fActive;
    /**
     * Source of the layout editor, function name and component name; getLayoutEditor,
     * getFunctionName and getArgument all dereference it, so it must be set before any of them or
     * any firing handler runs.
     */
    private LOEvents fEvents;

    public MCallback()
    {
        this(null,null);
    }

    public MCallback(String name)
    {
        this(null, name);
    }

    public MCallback(LOEvents events, String name)
    {
        fEvents = events;
        fName = name;
        // Callbacks start enabled, so a new one fires as soon as it is registered and its name
        // matches.
        fActive = true;
    }

    public void setEvents(LOEvents events)
    {
        fEvents = events;
    }

    public void setName(String name)
    {
        fName = name;
    }

    public String getName()
    {
        return fName;
    }

    public void setActive(boolean active)
    {
        fActive = active;
    }

    public boolean isActive()
    {
        return fActive;
    }
    
    public LayoutEditor getLayoutEditor()
    {
       return fEvents.getLayoutEditor();
    }

    public String getFunctionName()
    {
       return fEvents.getFunctionName();
    }

    public String getArgument()
    {
       // Joins component name and callback name with an underscore, e.g. component okButton and
       // name Click give okButton_Click; this is both the argument passed to the MATLAB function
       // and the sub-function name the editor opens.
       StringBuffer buf = new StringBuffer();
       buf.append(fEvents.getComponentName());
       buf.append("_");
       buf.append(fName);
       return buf.toString();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Each handler checks fName against a different NAMES index, 0 through 13, so fName must
        // be non-null whenever the callback is active and events can arrive.
        if (fActive && fName.equals(LOEvents.NAMES[0]))
        {
            execute();
        }
    }

    public void mousePressed(MouseEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[1]))
        {
            execute();
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[2]))
        {
            execute();
        }
    }

    public void mouseClicked(MouseEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[3]))
        {
            execute();
        }
    }

    public void mouseEntered(MouseEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[4]))
        {
            execute();
        }
    }

    public void mouseExited(MouseEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[5]))
        {
            execute();
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[6]))
        {
            execute();
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[7]))
        {
            execute();
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[8]))
        {
            execute();
        }
    }

    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[9]))
        {
            execute();
        }
    }

    public void valueChanged(ValueEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[10]))
        {
            execute();
        }
    }

    public void textValueChanged(TextEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[11]))
        {
            execute();
        }
    }

    public void focusGained(FocusEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[12]))
        {
            execute();
        }
    }
   
    public void focusLost(FocusEvent e)
    {
        if (fActive && fName.equals(LOEvents.NAMES[13]))
        {
            execute();
        }
    }

    // Generate a command that finds the callback associated with the widget and execute it.
    private void execute()
    {
        // With function name mygui and argument okButton_Click the command built below is
        // mygui('okButton_Click'); the single quotes make MATLAB receive the argument as a string.
        String name = getFunctionName();
        String id = getArgument();
        StringBuffer buf = new StringBuffer();
        buf.append(name);
        buf.append("('");
        buf.append(id);
        buf.append("'");
        buf.append(");");
	Matlab matlab = new Matlab();
	matlab.evalConsoleOutput(buf.toString());
    }
 
}
