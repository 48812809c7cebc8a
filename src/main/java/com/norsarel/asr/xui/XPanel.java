/*
 * Builds a Swing panel tree from an XpanelType configuration. The constructor sizes and positions
 * a background JPanel, and create() fills a foreground panel with text areas, scroll panes,
 * labels, buttons, double buttons, imported panels, video, sound, a table and nested panels, in
 * that order. With an image configured, foreground is a separate panel laid over a label that
 * holds the image inside background; otherwise both fields hold the same panel. Each created child
 * is recorded in the XContainer given to the superclass and added to foreground with XConfig
 * constraints, and setVisiblePanel later walks that container to start or stop media.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.xgui.Xgui;
import com.norsarel.asr.xml.xgui.XpanelType;
import com.norsarel.asr.xml.xgui.XtextareaType;
import com.norsarel.jutils.Log;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class XPanel extends XComponent
{	

	/**
	 * Source of posted action events; nested panels get null here and borrow the nearest
	 * ancestor's value through getIdleObject.
	 */
	private final Component	 		idle;
	private final XpanelType	 	config;
	private final JPanel 			background;
	/**
	 * Receives the layout and all children; it is the same object as background when no image is
	 * configured.
	 */
	private final JPanel 			foreground;
	
	/**
	 * Internal padding read from a GridBag layout configuration in create() and written into every
	 * child's constraints by adjustConstraints; it stays 0 for other layouts.
	 */
	private int                     adjustIpadx;
	private int                     adjustIpady;

	public XPanel(JFrame frame, Component idle, XpanelType config)
	{
		// Top-level panel: it has no parent, so its own idle component ends every getIdleObject
		// walk.
		this(frame,null, new JPanel(), idle, config);
	}

	public XPanel(XPanel parent, XpanelType config)
	{
		// Nested panels share the parent's frame and pass no idle component.
		this(parent.getFrame(), parent, new JPanel(), null, config);
	}

	private XPanel(JFrame frame, XPanel parent, JPanel background, Component idle, XpanelType config)
	{
		// The background panel becomes the component held by the superclass, so getJPanel and
		// setBounds act on it.
		super(background,frame,parent, XTemplates.getInstance().getSize(config.getSize()), XConfig.createPoint(config.getPosition()), new XContainer());
		this.idle = idle;
		this.config = config;
		this.background = background;
		// Chosen before create() runs, because create() installs the layout and children on
		// foreground.
		this.foreground = (config.getImage() == null) ? background :  new JPanel();
		// Children are built before the image is wrapped in, so the sizes set below can override
		// the sizes create() applied.
		create();

		if(config.getImage() != null)
		{
			// The image is scaled to the configured size when one is set.
			// Otherwise it is loaded at its own size.
			ImageIcon image = getScaledImage(XTemplates.getInstance().getPath()+config.getImage(), getSize(), config.isScale());
			// This also pins both panels to the icon's size, which the branches below may then
			// adjust.
			wrapInBackgroundImage(foreground, image);

			// Image size wins outright; otherwise the icon may only become the maximum or minimum
			// size, which also replace the preferred size.
			if(config.isImageSize())
			{
				setSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
			}
			else
			{
				if(config.isMaximumImageSize())
					setMaximumSize(new Dimension(image.getIconWidth(), image.getIconHeight()));

				if(config.isMinimumImageSize())
					setMinimumSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
			}
		}
		// Absolute bounds are set only when both position and size are known, as null-layout
		// parents need.
		if(getPosition()!=null && getSize()!=null)
			getJPanel().setBounds(getPosition().x, getPosition().y, getSize().width, getSize().height);
	}

	public void postAction(String cmd)
	{
		// postEvent queues the event for later dispatch instead of delivering it during this call.
		EventQueue queue = getFrame().getToolkit().getSystemEventQueue();
		queue.postEvent(new ActionEvent(getIdleObject(), ActionEvent.ACTION_PERFORMED,  cmd));

	}

	public Component getIdleObject()
	{
		// Climbs parents until one has an idle component; the root's value is returned even when
		// it is null.
		if(idle == null && getParent() != null)
			return getParent().getIdleObject();
		else
			return idle;
	}

	private void create()
	{
		Point position 	= getPosition();
		Dimension size 	= getSize();

		foreground.setFocusable(false);
		background.setFocusable(false);


		foreground.setName(config.getName());
		background.setName(config.getName());

		foreground.setBorder(XConfig.createBorder(config.getBorder()));

		LayoutManager layout = XConfig.createLayout(config.getLayout());
		foreground.setLayout(layout);

		if(config.getOnClick() != null)
		{
			foreground.addMouseListener(new MouseListener()
					{
				public void mouseReleased(MouseEvent arg0){}
				public void mousePressed(MouseEvent arg0){}
				public void mouseExited(MouseEvent arg0){}
				public void mouseEntered(MouseEvent arg0){}
				public void mouseClicked(MouseEvent arg0){}
					});
		}


		// Carried from one child to the next: each createConstraints call receives the previous
		// result, and for GridBag layouts it starts from the panel's layout constraint.
		Object constraints = null;

		if(layout instanceof GridBagLayout)
		{
			constraints = XConfig.createGridBagConstraint(config.getLayout());
			adjustIpadx = XConfig.createGridBagConstraintIpadx(config.getLayout());
			adjustIpady = XConfig.createGridBagConstraintIpady(config.getLayout());
		}
		
		// Both panels share the colour; without one both turn transparent so whatever lies behind
		// shows through.
		if(config.getColor() != null)
		{
			foreground.setBackground(XTemplates.getInstance().getColor(config.getColor()));
			background.setBackground(XTemplates.getInstance().getColor(config.getColor()));
		}
		else
		{
			foreground.setOpaque(false);
			background.setOpaque(false);
		}
		
		foreground.setVisible(config.isVisible());
		background.setVisible(config.isVisible());

		if(config.getPosition()!=null)
			background.setLocation(position);

		// Size, maximum and minimum run in this order and each overwrites the preferred size, so
		// with all three configured the minimum becomes the preferred size.
		if(config.getSize()!=null)
			setSize(size);

		if(config.getMaximumSize()!=null)
			setMaximumSize(XConfig.createDimension(config.getMaximumSize()));

		if(config.getMinimumSize()!=null)
			setMinimumSize(XConfig.createDimension(config.getMinimumSize()));

		// Textareas
		if(config.getXtextarea()!=null)
			for(int i=0; i<config.getXtextarea().size(); i++)
			{
				XtextareaType c = config.getXtextarea().get(i);
				if(XProperties.getInstance().isDebug(XPanel.class))
					Log.group(getClass()).info("Create Textarea: "+c.getName());

				// The index handed to adjustConstraints counts within this kind of child only;
				// each later kind restarts at 0.
				constraints = XConfig.createConstraints(layout, c.getConstraint(), constraints);
				addComponent(new XTextArea(this, c),adjustConstraints(constraints, i, c));
			}


		// Scrollpane
		if(config.getXscrollpane()!=null)
			for(int i=0; i<config.getXscrollpane().size(); i++)
			{
				XpanelType.XscrollpaneType c = config.getXscrollpane().get(i);
				if(XProperties.getInstance().isDebug(XPanel.class))
					Log.group(getClass()).info("Create Scrollpane: "+c.getName());
				constraints = XConfig.createConstraints(layout, c.getConstraint(), constraints);
				addComponent(new XScrollpane(this, c), adjustConstraints(constraints, i, c));
			}

		// Label
		if(config.getXlabel()!=null)
			for(int i=0; i<config.getXlabel().size(); i++)
			{
				XpanelType.XlabelType c = config.getXlabel().get(i);
				if(XProperties.getInstance().isDebug(XPanel.class))
					Log.group(getClass()).info("Create Label: "+c.getName());
				constraints = XConfig.createConstraints(layout, c.getConstraint(), constraints);
				
				addComponent(new XLabel(this, c), adjustConstraints(constraints, i, c));
			}


		// Buttons
		if(config.getXbutton()!=null)
			for(int i=0; i<config.getXbutton().size(); i++)
			{
				XpanelType.XbuttonType c = (XpanelType.XbuttonType)config.getXbutton().get(i);
				if(XProperties.getInstance().isDebug(XPanel.class))
					Log.group(getClass()).info("Create Button: "+c.getName());
				constraints = XConfig.createConstraints(layout, c.getConstraint(), constraints);
				
				addComponent(new XButton(this, c), adjustConstraints(constraints, i, c));
			} 
		
		// Double Buttons
		if(config.getXdoubleButton()!=null)
			for(int i=0; i<config.getXdoubleButton().size(); i++)
			{
				XpanelType.XdoubleButtonType c = config.getXdoubleButton().get(i);
				if(XProperties.getInstance().isDebug(XPanel.class))
					Log.group(getClass()).info("Create DoubleButton: "+c.getName());
				constraints = XConfig.createConstraints(layout, c.getConstraint(), constraints);
				addComponent(new XDoubleButton(this, i, c), adjustConstraints(constraints, i, c));
			}
		
		// Import Panel
		if(config.getXimportPanel()!=null)
		{
			// Imported files are parsed first and added in a second pass; an import whose
			// unmarshalling returns null is skipped.
			List<XPanel> imports = new ArrayList<XPanel>();
			for(int i=0; i<config.getXimportPanel().size(); i++)
			{
				XpanelType.XimportPanelType imp = config.getXimportPanel().get(i);
				// The file name is resolved against the template path, as the background image is.
				Xgui c = (Xgui)XmlParser.unmarshall(Xgui.class, new File(XTemplates.getInstance().getPath()+imp.getFileName()),  true);
				if(c!=null)
				{
					XPanel panel  = new XPanel(this, c.getXframe().getXpanel());
					imports.add(panel);
				}
			}
			
			for(int i = 0; i<imports.size(); i++)
			{
				XPanel panel  = imports.get(i);
				// Under CardLayout the panel's name serves as the card key before
				// createConstraints refines it.
				if(layout instanceof CardLayout)
					constraints = panel.getName();
				// Imported panels bypass adjustConstraints, so they get no grid placement or
				// padding from this panel.
				constraints = XConfig.createConstraints(layout, panel.config.getConstraint(), constraints);
				addComponent(panel, constraints);
			}
		}
		

		if(config.getXvideo()!=null)
		{
			if(XProperties.getInstance().isDebug(XPanel.class))
				Log.group(getClass()).info("Create Video: "+config.getXvideo().getName());
			constraints = XConfig.createConstraints(layout, config.getXvideo().getConstraint(), constraints);
			// The factory chooses the player; only its XComponent goes into the layout and
			// container.
			IXVideoPlayer p = XVideoPlayerFactory.create(this, config.getXvideo());
			addComponent(p.getXComponent(), constraints);
		}

		if(config.getXsound()!=null)
		{
			if(XProperties.getInstance().isDebug(XPanel.class))
				Log.group(getClass()).info("Create Sound: "+config.getXsound().getName());
			constraints = XConfig.createConstraints(layout, config.getXsound().getConstraint(), constraints);
			addComponent(new XSound(this, config.getXsound()), constraints);
		}

		if(config.getXtable()!=null)
		{
			if(XProperties.getInstance().isDebug(XPanel.class))
				Log.group(getClass()).info("Create Table: "+config.getXtable().getName());
			constraints = XConfig.createConstraints(layout, config.getXtable().getConstraint(), constraints);
			XTable table = new XTableWindow(this, config.getXtable());
			addComponent(table, constraints);
			// The table's header component is attached to foreground after the table itself has
			// been added.
			table.addHeaderComponent(foreground);
		}


		if(config.getXpanel()!=null)
			for(int i=0; i<config.getXpanel().size(); i++)
			{
				XpanelType c = config.getXpanel().get(i);
				if(XProperties.getInstance().isDebug(XPanel.class))
					Log.group(getClass()).info("Create Panel: "+c.getName());
				XPanel panel  = new XPanel(this, c);

				// Same card-key rule as for imported panels.
				if(layout instanceof CardLayout)
					constraints = panel.getName();
				constraints = XConfig.createConstraints(layout, panel.config.getConstraint(), constraints);

				addComponent(panel, adjustConstraints(constraints, i, c));
			}
	}
	
	/**
	 * Only GridBagConstraints are changed, in place; this is harmless because GridBagLayout keeps
	 * a copy of the constraints for each added component.
	 */
	private Object adjustConstraints(Object contraints, int index, Object componentConfig)
	{
		if(contraints instanceof GridBagConstraints)
		{
			GridBagConstraints gbc = (GridBagConstraints)contraints;
			if(XProperties.getInstance().isDebug(XPanel.class))
			{
				Log.group(getClass()).info("Adjust cons: anchor "+gbc.anchor);
				Log.group(getClass()).info("Adjust cons: ipadx "+gbc.ipadx);
				Log.group(getClass()).info("Adjust cons: ipady "+gbc.ipady);
			}
			// Example: with a column grid 3 wide and 2 high, index 4 gives gridx 1 and gridy 1,
			// while index 7 gives gridx 1 and gridy (7/3)%2 = 0, wrapping back to the top row.
			Dimension d = XConfig.createGridBagConstraintColumns(config.getLayout());
			if(d.height>0 && d.width>0)
			{
				gbc.gridx = (index % d.width); 
				gbc.gridy = (index/d.width) % d.height;
				if(XProperties.getInstance().isDebug(XPanel.class))
				{
					Log.group(getClass()).info("Index:"+index);
					Log.group(getClass()).info("X:"+gbc.gridx);
					Log.group(getClass()).info("Y:"+gbc.gridy);
				}
			}
			else
			{
				// Without a usable grid size every child is stacked in cell 0,0.
				gbc.gridx = 0;
				gbc.gridy = 0;
			}

			gbc.ipadx = adjustIpadx;
			gbc.ipady = adjustIpady;
			return gbc;
		}
		return contraints;
	}

	private void addComponent(XComponent c, Object contraints) 
	{
		addComponent(c, contraints, true);
	}

	/**
	 * The child is always recorded in the container for later lookups; add decides whether it also
	 * enters the Swing hierarchy.
	 */
	private void addComponent(XComponent c, Object contraints, boolean add) 
	{
		// A null child is ignored silently.
		if(c != null)
		{	
			getContainer().add(c);
			if(add)
			{
				if(contraints!=null)
					foreground.add(c.getComponent(), contraints);
				else
					foreground.add(c.getComponent());
			}
		}
	}

	/**
	 * Also sets the preferred size, so the layout sizes the panels to this limit.
	 */
	private void setMaximumSize(Dimension size)
	{
		foreground.setMaximumSize(size);
		background.setMaximumSize(size);
		
		foreground.setPreferredSize(size);
		background.setPreferredSize(size);
	}

	/**
	 * Preferred, minimum, maximum and current size are all pinned on both panels, so layout
	 * managers can neither stretch nor shrink them.
	 */
	private void setSize(Dimension size)
	{	
		foreground.setPreferredSize(size);
		foreground.setMinimumSize(size);
		foreground.setMaximumSize(size);
		foreground.setSize(size);
		
		background.setPreferredSize(size);
		background.setMinimumSize(size);
		background.setMaximumSize(size);
		background.setSize(size);
	}

	private void setMinimumSize(Dimension size)  
	{
		foreground.setMinimumSize(size);
		background.setMinimumSize(size);
		
		foreground.setPreferredSize(size);
		background.setPreferredSize(size);
	}

	public boolean isVisiblePanel()
	{
		// Reads the visibility of background, the component held by the superclass.
		return getJPanel().isVisible();
	}
	
	public String toString()
	{
		return getShortName()+"::"+super.toString();
	}

	public String getShortName()
	{
		// Only one level of parent name is included.
		if(getParent()!=null)
			return getParent().getName() + "->"+ getName();
		return getName();
	}

	/**
	 * Only direct children are visited, and their own visibility is not changed; the media they
	 * hold follow this panel's new state.
	 */
	public void setVisiblePanel(boolean visible)
	{
		if(XProperties.getInstance().isDebug(getClass()))
			Log.group(getClass()).info(getShortName() + "::SetVisiblePanel("+visible+")");
		foreground.setVisible(visible);
		getJPanel().setVisible(visible);
		for(int i=0; i<getContainer().getSize(); i++)
			if(getContainer().get(i) instanceof XPanel)
			{
				XPanel panel = (XPanel)getContainer().get(i);
				if(panel.getContainer().getSize()>0)
				{
					// Only a child panel's first child is checked for a video player or sound.
					if(panel.getContainer().get(0) instanceof IXVideoPlayer)
					{
						IXVideoPlayer player = ((IXVideoPlayer)panel.getContainer().get(0));
						// Video is toggled at once on the calling thread, while sound below is
						// deferred with invokeLater to run after the current event is processed.
						player.playOrStop(visible);
					}
					else 
						if(panel.getContainer().get(0) instanceof XSound)
						{
							final XSound player = ((XSound)panel.getContainer().get(0));
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run(){
									player.playOrStop(visible);
								}
							});
		
						}
				}
			}
			else 
				if(getContainer().get(i) instanceof XSound)
				{
					final XSound player = ((XSound)getContainer().get(i));
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run(){
							player.playOrStop(visible);
						}
					});
				}
	}

	/**
	 * Without a configured size there is nothing to scale to, so the image keeps its own size.
	 */
	private ImageIcon getScaledImage (String path, Dimension size, boolean scale){
		// Without a configured size there is nothing to scale to, so the image keeps its own size.
		if (size==null)
			return new ImageIcon(path);

		Image originalImage = Toolkit.getDefaultToolkit().getImage(path);

		// Scales to exactly the given width and height, so the aspect ratio is not preserved.
		Image resizedImage = originalImage.getScaledInstance(size.width, size.height, Image.SCALE_DEFAULT);

		// ImageIcon waits for the image to load, so its width and height can be read right after
		// this returns.
		return new ImageIcon(resizedImage);
	}


	/**
	 * The component and the image label share cell 0,0 with BOTH fill; the component is added
	 * first, which places it above the label in Swing's painting order.
	 */
	private JPanel wrapInBackgroundImage(JComponent component, Icon backgroundIcon)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		// the component with place for the panel
		gbc.gridx=0; gbc.gridy=0;
		gbc.weightx=1; gbc.weighty=1;
		gbc.fill=GridBagConstraints.BOTH;
		gbc.anchor=GridBagConstraints.NORTHWEST;
		// Made transparent so the image beneath shows through the children.
		component.setOpaque(false);

		// panel will draw all in below places
		JPanel backgroundPanel = background;
		setSize(new Dimension(backgroundIcon.getIconWidth(),backgroundIcon.getIconHeight()));
		backgroundPanel.setLayout(new GridBagLayout());
		backgroundPanel.add(component, gbc);

		// now icon in the label which will be transparent 
		JLabel backgroundImage = new JLabel(backgroundIcon);
		// A 1 by 1 preferred and minimum size keeps the label from driving the panel's size; the
		// image is drawn from the top-left corner.
		backgroundImage.setPreferredSize(new Dimension(1,1));
		backgroundImage.setMinimumSize(new Dimension(1,1));
		backgroundImage.setVerticalAlignment (SwingConstants.TOP);
		backgroundImage.setHorizontalAlignment (SwingConstants.LEADING);
		backgroundPanel.add(backgroundImage, gbc);

		return backgroundPanel;
	}	
	public JPanel getJPanel()
	{
		return (JPanel)getComponent();
	}
	
	public JPanel getForegroundPanel()
	{
		return foreground;
	}
	
	public JPanel getBackgroundPanel()
	{
		return background;
	}
	
	
	public void setImage(String name)
	{
		// The path is used as given, without the template prefix; index 1 is where
		// wrapInBackgroundImage placed the label, behind foreground at index 0. A missing file
		// changes nothing.
		if(new File(name).exists() && background.getComponent(1) instanceof JLabel)
		{
			ImageIcon image = getScaledImage(name, getSize(), config.isScale());
			((JLabel)background.getComponent(1)).setIcon(image);
			// Applies the same sizing rules as the constructor to the new icon.
			if(config.isImageSize())
				setSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
			else
			{
				if(config.isMaximumImageSize())
					setMaximumSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
	
				if(config.isMinimumImageSize())
					setMinimumSize(new Dimension(image.getIconWidth(), image.getIconHeight()));
			}
			if(XProperties.getInstance().isDebug(getClass()))
				Log.group(getClass()).info(getShortName()+"::Size After Image Set = "+getForegroundPanel().getSize());
		}
		
	}
	
	public XPanel getRootPanel()
	{
		// Walks up until a panel without a parent is reached.
		if(getParent()==null)
			return this;
		return getParent().getRootPanel();
	}

	public XpanelType getConfig() 
	{
		return config;
	}
	
	public void setPosition(int x, int y)
	{
		// Ignored when the panel has no configured size.
		if(getSize()!=null)
			getJPanel().setBounds(x, y, getSize().width, getSize().height);
	}
	
	public void setBounds(int x, int y, int w, int h)
	{
		getJPanel().setBounds(x, y, w, h);
	}
}
