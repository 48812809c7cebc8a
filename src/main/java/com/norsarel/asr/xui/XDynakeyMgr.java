/*
 * Switches the visible card of a CardLayout panel when the runtime's event line changes. The
 * constructor registers the single instance, loads the Xdynakey XML from the given file and finds
 * the target panel by name. onChange then shows the card mapped to the new line, or the default
 * card when no mapping matches.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.IEventLine;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.xdynakey.Xdynakey;
import com.norsarel.asr.xml.xdynakey.XdynakeyType;

import java.awt.CardLayout;
import java.io.File;

public class XDynakeyMgr implements IEventLine
{
    private static XDynakeyMgr instance;
    
    private final Xdynakey config;
    private final XPanel dynaTreePanel;
    private final CardLayout layout;
      
    public XDynakeyMgr( XPanel mainPanel, String path )
    {
        if( instance != null)
        {
            // Only one instance may exist; a second construction throws, and getInstance returns
            // the first.
            throw new RuntimeException("Cannot create instance");
        }                
        instance = this;
        
        this.config = (Xdynakey)XmlParser.unmarshall( Xdynakey.class, new File(path), true );
        
        this.dynaTreePanel = (XPanel)mainPanel.deepSearch1( XPanel.class, config.getDynatreePanel() );
        CardLayout layout = null;
        
        // Without a matching panel, layout stays null and isEnabled reports false; onChange and
        // switchDyna then cannot show any card.
        if(this.dynaTreePanel != null)        
        {
            layout = (CardLayout)dynaTreePanel.getLayout();
        }

        this.layout = layout;
    }

    public boolean isEnabled()
    {
        return this.dynaTreePanel != null;
    }
    
    public static XDynakeyMgr getInstance()
    {
        return instance;
    }

    @Override
    public void onChange( RunTime runtime, String oldLine, String newLine )
    {
        XdynakeyType.OnEventType event = searchEvent(newLine);
        
        if(event != null)
        {
            switchDyna(event.getShow());
        }
        else
        {
            if(config.getDefaultPanel() != null && config.getDefaultPanel().length() > 0)
            {
                layout.show(dynaTreePanel.getComponent(), config.getDefaultPanel());
            }
        }
    }
    
    public void switchDyna(String newPanel)
    {
       layout.show(dynaTreePanel.getComponent(), newPanel);
    }
    
    private XdynakeyType.OnEventType searchEvent(String event)
    {
        for(int i = 0; i < config.getOnEvent().size(); i++)
        {
            XdynakeyType.OnEventType e = config.getOnEvent().get(i);
            // An exact, case-sensitive match in which the first matching entry wins; a null line
            // matches none and leads to the default card.
            if(e.getEvent().equals(event))
            {
                return e;
            }
        }
        
        return null;
    }
}
