/*
 * Reads the shipped pos/ files with XmlParser. The event names collected in a first pass form the
 * set that every action's next and alt must point into, and each action class must extend Action.
 * The register configuration is initialized before any Mnemo text is read. The first theme's
 * folder must hold an xgui.xml and a modal.xml that both parse.
 */
package com.norsarel.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.event.Events;
import com.norsarel.asr.xml.event.Record;
import com.norsarel.asr.xml.modal.Modal;
import com.norsarel.asr.xml.themes.Themes;
import com.norsarel.asr.xml.themes.ThemesType;
import com.norsarel.asr.xml.xgui.Xgui;

/**
 * The configuration shipped in pos/ (the program's working folder) reads back through the
 * program's readers: the event table jumps only to state headers and names existing actions,
 * the operator texts the receipt lines cut are there, and the current theme has its window.
 */
public class PosConfigFilesTest {

	@Test
	public void eventTableJumpsToStatesAndNamesActions() throws Exception {
		Events events = (Events) XmlParser.unmarshall(Events.class, new File("pos/event.xml"), true);
		Set<String> states = new HashSet<String>();
		for (Record r : events.getRecord())
			states.add(r.getEvent().getName());
		assertTrue(states.contains("closedState") && states.contains("afterItem"));
		for (Record r : events.getRecord())
			for (com.norsarel.asr.xml.event.Action a : r.getEvent().getAction()) {
				assertTrue(a.getName(), states.contains(a.getNext()));
				assertTrue(a.getName(), a.getAlt().length() == 0 || states.contains(a.getAlt()));
				// Keys are hex, so "46" parses to 70; a key that is not hex throws and fails the
				// test.
				assertTrue(Integer.parseInt(a.getKey(), 16) > 0);
				// Loads the class without initializing it, so no static code of the action runs; a
				// name that cannot be found throws.
				assertTrue(a.getActionClass() == null
						|| Action.class.isAssignableFrom(Class.forName(a.getActionClass(), false, getClass().getClassLoader())));
			}
	}

	@Test
	public void operatorTextsAndThemeReadBack() throws Exception {
		assertTrue(POSConfigurations.getInstance().initialize("pos/P_REGCONF.XML"));
		assertEquals('x', Mnemo.getText(60).charAt(0));
		assertTrue(Mnemo.getText(60).length() >= 12);
		// substring throws on an empty text, so this checks that text 58 has at least one
		// character.
		assertEquals(1, Mnemo.getText(58).substring(0, 1).length());

		Themes themes = (Themes) XmlParser.unmarshall(Themes.class, new File("pos/P_REGTHEMES.XML"), true);
		ThemesType.ThemeType theme = themes.getTheme().get(0);
		assertEquals(themes.getCurrentTheme(), theme.getName());
		String dir = "pos/" + theme.getDirectory() + "/";
		Xgui xgui = (Xgui) XmlParser.unmarshall(Xgui.class, new File(dir + "xgui.xml"), true);
		// Only the panels directly inside the frame's top panel are searched.
		assertTrue(xgui.getXframe().getXpanel().getXpanel().stream().anyMatch(x -> "journal-main".equals(x.getName())));
		assertNotNull(XmlParser.unmarshall(Modal.class, new File(dir + "modal.xml"), true));
	}
}
