/*
 * Stand-in for ice.htmlbrowser.MouseOverLinkEvent of the commercial HTML browser component
 * (ICEbrowser), which cannot be had: a link under the mouse or clicked, with the frame it targets
 * and the text to show for it.
 */
package ice.htmlbrowser;

import java.util.EventObject;

public class MouseOverLinkEvent extends EventObject
{
    private String fLink;
    private String fTargetFrame;
    private String fOutputString;

    public MouseOverLinkEvent(Object source, String link, String targetFrame, String outputString)
    {
        super(source);
        fLink = link;
        fTargetFrame = targetFrame;
        fOutputString = outputString;
    }

    public String getLink()
    {
        return fLink;
    }

    public String getTargetFrame()
    {
        return fTargetFrame;
    }

    public String getOutputString()
    {
        return fOutputString;
    }
}
