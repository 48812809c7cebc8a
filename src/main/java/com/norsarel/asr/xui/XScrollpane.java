/*
 * Wraps an optional text-area view, built from the same scroll-pane configuration, in a
 * transparent, unfocusable JScrollPane. Its horizontal bar is never shown, and its vertical bar
 * stays hidden unless the configuration gives a policy. The public constructor builds the view
 * first and passes it to the private one, which creates the Swing pane around it and then
 * registers the view as a child.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.XpanelType;
import com.norsarel.asr.xml.xgui.XtextareaType;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class XScrollpane extends XComponent
{
	private final XpanelType.XscrollpaneType config;
	
	public XScrollpane(XPanel parent, XpanelType.XscrollpaneType config)
	{
		// The view must be made in a static helper because arguments to this(...) are evaluated
		// before the object exists.
		this(parent, createView(parent, config), config);
		
	}
	
	private XScrollpane(XPanel parent, XComponent view, XpanelType.XscrollpaneType config)
	{
		super(
				new JScrollPane(view != null ? view.getComponent() : null), parent, 
				null, null, 
				new XContainer()
				);
		this.config = config;
		getJScrollPane().setName(config.getName());
		getJScrollPane().setBorder(XConfig.createBorder(config.getBorder()));
		getJScrollPane().setFocusable(false);
		getJScrollPane().setOpaque(false);
		getJScrollPane().getViewport().setOpaque(false);
		getJScrollPane().setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		getJScrollPane().setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		if(config.getPolicy() != null)
		{
			getJScrollPane().setVerticalScrollBarPolicy(XConfig.createVScrollbarPolicy(config.getPolicy()));
		}
		// Also false for a null view, so a configuration without a text area leaves an empty pane
		// with no child registered.
		if(view instanceof XComponent)
		{
			getContainer().add(view);
		}
	}
	
	public JScrollPane getJScrollPane()
	{
		return (JScrollPane)getComponent();
	}
	
	private static XComponent createView(XPanel parent, XpanelType.XscrollpaneType config)
	{
		if(config.getXtextarea() != null)
		{
			XtextareaType textarea = config.getXtextarea();
			return new XTextArea(parent, textarea);
		}
		return null;
	}
	public XpanelType.XscrollpaneType getConfig()
	{
		return config;
	}
}
