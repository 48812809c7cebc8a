/*
 * Renders every list cell with one button panel built from a single button description. The static
 * helpers assemble a panel config holding that button, the XPanel constructor builds the panel,
 * and the button is then found by name so it can be relabelled per cell.
 */
package com.norsarel.asr.xui;

import com.norsarel.asr.xml.xgui.ObjectFactory;
import com.norsarel.asr.xml.xgui.XpanelType;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ButtonCellRenderer extends XPanel implements ListCellRenderer {
	private final XButton button;
	
	public ButtonCellRenderer(JFrame frame, Component idle, XpanelType.XbuttonType button) {
		super(frame, idle ,createConfig(button));
		// The lookup uses the same name that was placed into the config, so it finds the button
		// just built.
		this.button = (XButton) deepSearch1(XButton.class, button.getName());	
	}

	private static XpanelType createConfig(XpanelType.XbuttonType button) {
		try {
			// Any failure prints the stack trace and yields a null config, which is then passed on
			// to the XPanel constructor.
			XpanelType panel = new ObjectFactory().createXpanel();
			panel.setName("__ButtonCellRender__");
			panel.setLayout("BorderLayout()");
			panel.getXbutton().add(create(button));
			return panel;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	private static Object create(XpanelType.XbuttonType label) {
		try {
			XpanelType.XbuttonType tmp = new ObjectFactory().createXpanelTypeXbuttonType();
			tmp.setName(label.getName());
			tmp.setAlignment(label.getAlignment());
			tmp.setBackgroundColor(label.getBackgroundColor());
			tmp.setColor(label.getColor());
			tmp.setConstraint(label.getConstraint());
			tmp.setFont(label.getFont());
			tmp.setPosition(label.getPosition());
			tmp.setSize(label.getSize());
			tmp.setVisible(true);
			return label;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The same component is returned for every cell, relabelled with value.toString(); selection
	 * and focus are not shown, and a null value throws NullPointerException.
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		button.getXlabel().setLabel(value.toString());
		return getComponent();
	}
}
