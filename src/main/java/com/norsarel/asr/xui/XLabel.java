/*
 * Builds a Swing label from an XML label configuration and keeps that configuration for later
 * updates. The constructor applies name, visibility, colours, border, font, text and an optional
 * image file. It then fixes the bounds from the configured position and size, or from the icon's
 * size when an icon was loaded. setLabel treats the configured position as an anchor: it trims and
 * truncates the text, sizes the label to its preferred width and shifts it for centre or right
 * alignment. The colour setters switch between the configured normal, alert and disabled colours.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.XpanelType;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class XLabel extends XComponent
{
    private final XpanelType.XlabelType config;
    
    public XLabel( final XPanel parent, final XpanelType.XlabelType config )
    {
        // The property use-jlabel2d chooses a JLabel2D instead of a plain JLabel; getJLabel casts
        // whichever was chosen.
        super(
                XProperties.getInstance().getAsBoolean( "use-jlabel2d" ) ? new JLabel2D() : new JLabel(),
                parent,
                XConfig.createDimension( config.getSize() ),
                XConfig.createPoint( config.getPosition() ),
                null );
        
        this.config = config;
        
        // Without a configured name, the text provides one: text OK yields the component name _OK.
        if( config.getName() == null && config.getText() != null )
            getJLabel().setName( "_" + config.getText() );
        else
            getJLabel().setName( config.getName() );
        
        getJLabel().setVisible( config.isVisible() );
        
        getJLabel().setFocusable( false );
        getJLabel().setOpaque( false );
        
        // Only a configured background colour makes the label opaque; otherwise the parent shows
        // through.
        if( config.getBackgroundColor() != null )
            getJLabel().setOpaque( true );
        
        if( config.getBorder() != null )
            getJLabel().setBorder( XConfig.createBorder( config.getBorder() ) );
        
        if( config.getBackgroundColor() != null )
            getJLabel().setBackground( XTemplates.getInstance().getColor( config.getBackgroundColor() ) );
        
        if( config.getColor() != null )
            getJLabel().setForeground( XTemplates.getInstance().getColor( config.getColor() ) );
        
        if( config.getPosition() != null )
            getJLabel().setLocation( getPosition() );
        
        if( config.getSize() != null )
            getJLabel().setSize( getSize() );
        
        if( config.getAlignment() != null )
            getJLabel().setHorizontalAlignment( XConfig.createAlignment( config.getAlignment() ) );
        
        if( config.getFont() != null )
            getJLabel().setFont( XTemplates.getInstance().getFont( config.getFont() ) );
        
        if( config.getText() != null )
            setLabel( config.getText() );
        
        // The image is loaded only if the path exists as a file; otherwise the label keeps no
        // icon.
        if( config.getImage() != null && new File( config.getImage() ).exists() )
            getJLabel().setIcon( getScaledImage( config.getImage(), getSize(), config.isScale() ) );
        
        // When both position and size are configured, this replaces the size and location that
        // setLabel computed above. An icon then overrides the size again with its own width and
        // height.
        if( getPosition() != null && getSize() != null )
            getJLabel().setBounds( getPosition().x, getPosition().y, getSize().width, getSize().height );
        
        if( getJLabel().getIcon() != null && getPosition() != null )
            getJLabel().setBounds( getPosition().x, getPosition().y, getJLabel().getIcon().getIconWidth(), getJLabel().getIcon().getIconHeight() );
    }
    
    /**
     * Removes leading characters up to and including space, control characters among them, but
     * keeps trailing ones; for example "  42 " becomes "42 ". s must not be null.
     */
    public String trimLeft( final String s )
    {
        final int len = s.length();
        int st = 0;
        final int off = 0;
        final char[] val = s.toCharArray();
        
        while( st < len && val[off + st] <= ' ' )
            ++st;
        
        return st > 0 ? s.substring( st, len ) : s;
    }
    
    /**
     * Trimming and truncation to maximumChars happen before the alignment is read. Right-aligned
     * text also loses its leading blanks so it lines up against the anchor.
     */
    public void setLabel( String text )
    {
        final int deltaWidth = 1;
        
        if( text != null && config.isTrim() )
            text = text.trim();
        
        if( config.getMaximumChars() > 0 && text != null && text.length() > config.getMaximumChars() )
            text = text.substring( 0, config.getMaximumChars() );
        
        if( config.getAlignment() != null )
            getJLabel().setHorizontalAlignment( XConfig.createAlignment( config.getAlignment() ) );
        
        if( text != null && getJLabel().getHorizontalAlignment() == SwingConstants.RIGHT )
            text = trimLeft( text );
        
        getJLabel().setText( text );
        final Dimension p = getJLabel().getPreferredSize();
        // Widens the preferred size by one pixel on each side.
        p.width += 2 * deltaWidth;
        getJLabel().setSize( p );
        
        // The anchor is getPosition. With position x = 100 and a preferred width of 40, p.width is
        // 42: centre alignment gives 100 - 21 + 1 + hgap = 80 + hgap, and right alignment gives
        // 100 - 42 + hgap + 1 = 59 + hgap. Empty or null text leaves the location unchanged.
        if( text != null && getPosition() != null && text.length() > 0 )
            if( getJLabel().getHorizontalAlignment() == SwingConstants.CENTER )
                getJLabel().setLocation( getPosition().x - p.width / 2 + deltaWidth + config.getHgap(), getPosition().y + config.getVgap() );
            else if( getJLabel().getHorizontalAlignment() == SwingConstants.RIGHT )
                getJLabel().setLocation( getPosition().x - p.width + config.getHgap() + deltaWidth, getPosition().y + config.getVgap() );
            else if( config.getVgap() > 0 ) // pri zadanemu vertical gap
                getJLabel().setLocation( getPosition().x, getPosition().y + config.getVgap() );
        
        // fixSize restores the configured size, discarding the preferred-width sizing above but
        // keeping the anchored location.
        if( config.isFixSize() )
            getJLabel().setSize( super.getSize() );
    }
    
    /**
     * Without scaling, the image keeps its own size. With scaling, it is stretched to the label's
     * configured size, else to the parent's size, else left at its own size.
     */
    private ImageIcon getScaledImage( final String path, final Dimension size, final boolean scale )
    {
        if( !scale )
            return new ImageIcon( path );
        
        final Image originalImage = Toolkit.getDefaultToolkit().getImage( path );
        
        if( size != null )
        {
            final Image resizedImage = originalImage.getScaledInstance( size.width, size.height, Image.SCALE_DEFAULT );
            return new ImageIcon( resizedImage );
        }
        else if( getParent().getSize() != null )
        {
            final Image resizedImage = originalImage.getScaledInstance( getParent().getSize().width, getParent().getSize().height, Image.SCALE_DEFAULT );
            return new ImageIcon( resizedImage );
        }
        // original size
        return new ImageIcon( path );
    }
    
    /**
     * Clears the text so only the icon shows; unlike the constructor, this does not resize the
     * bounds to the icon.
     */
    public void setImage( final String path )
    {
        getJLabel().setText( "" );
        
        if( path != null )
            getJLabel().setIcon( getScaledImage( path, getSize(), config.isScale() ) );
        else
            getJLabel().setIcon( null );
    }
    
    /**
     * Alert colours are applied only when configured, otherwise the current colour stays; clearing
     * the alert always reapplies the configured normal colours.
     */
    public void setAlerted( final boolean alert )
    {
        if( alert )
        {
            if( config.getAlertBackgroundColor() != null )
                getJLabel().setBackground( XTemplates.getInstance().getColor( config.getAlertBackgroundColor() ) );
            
            if( config.getAlertColor() != null )
                getJLabel().setForeground( XTemplates.getInstance().getColor( config.getAlertColor() ) );
        }
        else
        {
            getJLabel().setBackground( XTemplates.getInstance().getColor( config.getBackgroundColor() ) );
            getJLabel().setForeground( XTemplates.getInstance().getColor( config.getColor() ) );
        }
    }
    
    public void setHorizontalAlignment( final int align )
    {
        getJLabel().setHorizontalAlignment( align );
    }
    
    public String getText()
    {
        return getJLabel().getText();
    }
    
    /**
     * Only colours change here; the label's own enabled state is not touched. When disabled, the
     * configured enable colours are used if present.
     */
    public void setEnabled( final boolean enabled )
    {
        if( !enabled )
        {
            if( config.getEnableBackgroundColor() != null )
                getJLabel().setBackground( XTemplates.getInstance().getColor( config.getEnableBackgroundColor() ) );
            
            if( config.getEnableColor() != null )
                getJLabel().setForeground( XTemplates.getInstance().getColor( config.getEnableColor() ) );
        }
        else
        {
            getJLabel().setBackground( XTemplates.getInstance().getColor( config.getBackgroundColor() ) );
            getJLabel().setForeground( XTemplates.getInstance().getColor( config.getColor() ) );
        }
    }
    
    public boolean isVisible()
    {
        return getJLabel().isVisible();
    }
    
    public JLabel getJLabel()
    {
        return (JLabel) getComponent();
    }
    
    public void repaint()
    {
        getJLabel().repaint();
    }
    
    public void setVisible( final boolean b )
    {
        getJLabel().setVisible( b );
    }
    
    @Override
    public String toString()
    {
        // Produces "name: text", leaving a part empty where config or the label is null.
        return ( config != null ? config.getName() : "" ) + ": " + ( getJLabel() != null ? getJLabel().getText() : "" );
    }
}
