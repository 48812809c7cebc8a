/*
 * A clickable panel showing two text labels, the second shifted down by a configured vertical
 * offset. The public constructor first builds a panel description holding both label descriptions,
 * turns it into an XPanel, and hands that panel to the private constructor. The private
 * constructor passes the panel's component, size and position to XComponent and attaches the mouse
 * handling. A press or release either plays the configured click border and image or goes to a
 * registered callback. A release that passes the enabled and visibility check then reaches
 * XButton.mouseClicked with the button index and onClick action. While disabled both labels are
 * blanked and their texts kept aside.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.ObjectFactory;
import com.norsarel.asr.xml.xgui.XpanelType;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.xml.bind.JAXBException;

public class XDoubleButton extends XComponent
{
    private int index = 0;
          
    private final XpanelType.XdoubleButtonType config;
    private final XPanel xpanel;
    private final XLabel xlabel1;
    private final XLabel xlabel2;
    /**
     * Optional listener; when set it replaces the built-in click look and receives events whose
     * source is this button.
     */
    private MouseListener callback;
    /**
     * False blanks both labels and makes the mouse handler ignore presses and releases.
     */
    private boolean enabled = true;
    /**
     * Texts stashed while disabled and put back by setEnabled(true); setLabel1 and setLabel2 write
     * here instead of to the labels while disabled.
     */
    private String textLabel1;
    private String textLabel2;
        
    public XDoubleButton( XPanel parent, int index, XpanelType.XdoubleButtonType config )
    {
        // The panel is built before delegating because the superclass call must come first and
        // needs the panel's component, size and position.
        this( parent, index, new XPanel(parent, createXPanelConfig( config )), config );
    }
    
    private XDoubleButton( XPanel parent, int index, XPanel panel, XpanelType.XdoubleButtonType config )
    {
        super( panel.getComponent(), panel, panel.getSize(), panel.getPosition(), null );
        
        
        this.xpanel = panel;
        this.getComponent().setName(config.getName());
        
        this.index = index;
                
        this.config = config;
        
        // createXPanelConfig adds the main text label first and the additional text label second;
        // these casts take the first two children of the panel's container in that order.
        this.xlabel1 = (XLabel)panel.getContainer().get(0);
        this.xlabel2 = (XLabel)panel.getContainer().get(1);
        
        // Disable focus by user on button
        xpanel.getComponent().setFocusable( false );  
        
        // Register mouse events on the button panel
        xpanel.getForegroundPanel().addMouseListener( new MouseListener()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
            }

            @Override
            public void mouseEntered( MouseEvent e )
            {
            }

            @Override
            public void mouseExited( MouseEvent e )
            {
            }
            
            @Override
            public void mousePressed( MouseEvent e )
            {
                if( !enabled )
                {
                    return;
                }
                                
                if( callback == null )
                {
                    if( xpanel.isVisiblePanel() && config.getOnClickBorderColor() != null )
                    {
                        xpanel.getComponent().setBorder( BorderFactory.createLineBorder( XTemplates.getInstance().getColor( config.getOnClickBorderColor() ) ) );
                    }
    
                    if( xpanel.isVisiblePanel() && config.getOnClickImage() != null )
                    {
                        xpanel.setImage( XTemplates.getInstance().getPath() + config.getOnClickImage() );
                    }   
                }
                else
                {
                    // The source is replaced so the callback sees this button instead of the inner
                    // panel.
                    e.setSource(XDoubleButton.this);
                    callback.mousePressed( e );
                }
            }
    
            @Override
            public void mouseReleased( MouseEvent e )
            {
                // Unlike the press handler, a hidden button here also skips the callback and the
                // click action.
                if( !enabled || !xpanel.isVisiblePanel() )
                {
                    return;
                }
    
                if( callback == null )
                {
                    if( config.getOnClickBorderColor() != null )
                    {
                        // The border is removed rather than set back to an earlier one. The normal
                        // image returns only when both a click image and a normal image are
                        // configured.
                        xpanel.getComponent().setBorder( null );
                    }
        
                    if( config.getOnClickImage() != null && config.getImage() != null )
                    {
                        xpanel.setImage( XTemplates.getInstance().getPath() + config.getImage() );
                    }
                }
                else
                {
                    e.setSource(XDoubleButton.this);
                    callback.mouseReleased( e );
                }
                
                // Runs after the look is restored or the callback has run; with a callback, the
                // event already carries this button as its source.
                XButton.mouseClicked(xpanel, xpanel.getFrame(), e, index, config.getOnClick(), true);
            }
        } );
    }
    
    public static XpanelType.XlabelType createXLabelConfig(XpanelType.XdoubleButtonType config, String text, int offset)
    {
        XpanelType.XlabelType label = null;
        
        try
        {               
            label = (new ObjectFactory()).createXpanelTypeXlabelType();
            label.setName("__label__"+config.getName());
            label.setBackgroundColor(config.getBackgroundColor());
            label.setColor(config.getColor());
            label.setFont(config.getFont());
            label.setText(text);
            // The label sits at the button's position moved down by offset, so position "10,20"
            // with offset 15 gives "10,35". On JAXBException the trace is printed and whatever was
            // built, possibly null, is returned.
            label.setPosition(""+XConfig.createPoint(config.getPosition()).x+","+(XConfig.createPoint(config.getPosition()).y+offset));
            label.setAlignment(config.getAlignment());
            label.setTrim(config.isTrim());
           
        }
        catch( JAXBException e )
        {
            e.printStackTrace();
        }
        
        return label;
    }
    
    private static XpanelType createXPanelConfig( XpanelType.XdoubleButtonType config )
    {
        XpanelType panel = null;
        
        try
        {               
            panel = (new ObjectFactory()).createXpanel();
            panel.setColor( config.getBackgroundColor() );
            panel.setImage( config.getImage() );
            panel.setName("___background-panel___"+config.getName());
            
            panel.getXlabel().add(createXLabelConfig(config, config.getText(), 0));            
            panel.getXlabel().add(createXLabelConfig(config, config.getTextAddicional(), config.getVerticalOffset()));
            
                
        }
        catch( JAXBException e )
        {
            e.printStackTrace();
        }
        
        return panel;
    }
    
    public XLabel getXlabel1()
    {
        return xlabel1;
    }

    public String getText1()
    {
        return xlabel1.getText();
    }

    public XLabel getXlabel2()
    {
        return xlabel2;
    }

    public String getText2()
    {
        return xlabel2.getText();
    }
    
    public void setVisible( boolean visible )
    {
        xpanel.setVisiblePanel( visible );
    }
    
    public boolean isVisible()
    {
        return xpanel.isVisiblePanel();
    }
    
    public void setCallback( MouseListener callback )
    {
        this.callback = callback;
    }

    public void setImage( String path, boolean hasText )
    {
        // Without text, the labels and the stashed texts are cleared, so a later setEnabled(true)
        // brings back empty labels. A null or empty path skips the clearing and still goes to the
        // panel's setImage.
        if (path != null && path.length() > 0)
        {
            if( !hasText )
            {
                xlabel1.setLabel( "" );
                xlabel2.setLabel( "" );
                textLabel1 = "";
                textLabel2 = "";
            }    
            xpanel.setImage( path );
        }
        else
        {
            xpanel.setImage( path );
        }
    }
    
    public String getDefaultImage()
    {
        return config.getImage();    
        
    }

    public String getDefaultImageOnClick()
    {
        return config.getOnClickImage();
    }
    
    public void setEnabled( boolean enabled )
    {
        // Acts only on a change of state, so disabling twice does not overwrite the stash with the
        // blanked texts.
        if( enabled && !this.enabled )
        {
            xlabel1.setLabel( textLabel1 );
            xlabel2.setLabel( textLabel2 );
        }
        else if( !enabled && this.enabled )
        {
            textLabel1 = xlabel1.getText();
            textLabel2 = xlabel2.getText();
            xlabel1.setLabel( "" );
            xlabel2.setLabel( "" );
        }
        
        
        this.enabled = enabled;
    }
    
    public boolean isEnabled()
    {
        return enabled;
    }   
            
    public void setLabel1( String data )
    {
        if( enabled )
        {
            xlabel1.setLabel( data );
        }
        else
        {
            textLabel1 = data;
        }
    }
    
    public void setLabel2( String data )
    {
        if( enabled )
        {
            xlabel2.setLabel( data );
        }        
        else
        {
            textLabel2 = data;
        }
    }
}
