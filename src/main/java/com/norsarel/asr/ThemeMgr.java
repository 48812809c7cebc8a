/*
 * Holds the register's theme list, loaded from an XML file when the class initializes, and keeps
 * it as a singleton. The newer file name wins when both files exist. The current theme is found by
 * name and cached; if it is missing, a built-in native default is built instead. As an event
 * action it shows a numbered menu of themes, saves the chosen name back into the same file and
 * asks the GUI to switch.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.themes.ObjectFactory;
import com.norsarel.asr.xml.themes.Themes;
import com.norsarel.asr.xml.themes.ThemesType;
import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.bind.JAXBException;

public class ThemeMgr extends ActionStub implements IEventAction{
    private static final File OLD_THEMES_FILE = new File("themes.xml");
    private static final File NEW_THEMES_FILE = new File("P_REGTHEMES.XML");

    private final Themes themes;
    /**
     * The instance is built during class initialization, and the two File constants must be
     * declared above it; otherwise they would still be null when getThemesFile runs.
     */
    private static final ThemeMgr instance = new ThemeMgr();
    private final File themesFile = getThemesFile();
    private ThemesType.ThemeType current;

    private ThemeMgr() {
        this.themes = (Themes) XmlParser.unmarshall(Themes.class, themesFile, true);
        getCurrentTheme();
        addAction(this);
    }

    private File getThemesFile() {
        if (NEW_THEMES_FILE.exists()) {
            if (OLD_THEMES_FILE.exists())
                Log.group(getClass()).warn("Both versions of themes files exists, only "+ NEW_THEMES_FILE.getName() +" will be used, "+ OLD_THEMES_FILE +" will be ignored.");
            return NEW_THEMES_FILE;
        } else
            return OLD_THEMES_FILE;
        
    }
    
    public static ThemeMgr getInstance() {
	return instance;
    }
        
    public ThemesType.ThemeType getCurrentTheme() {	
	// The result is cached; action0 sets current back to null after a change, so the next call
	// looks the theme up again.
	if (current == null) {
	    current = getCurrentTheme1();
	}
	return current;
    }
    private ThemesType.ThemeType getCurrentTheme1() {
	if (themes.getCurrentTheme() == null) return createDefault();
	
	for (int i = 0; i < themes.getTheme().size(); i++) {
	    ThemesType.ThemeType theme = themes.getTheme().get(i);
	    // The first theme whose name matches wins, so a duplicate name later in the list is never
	    // reached.
	    if (theme.getName().equals(themes.getCurrentTheme()))
		return theme;
	}
	Log.group(getClass()).error("Cannot find Theme, creating default theme");
	return createDefault();
    }
    private ThemesType.ThemeType createDefault() {
	try {
	    ThemesType.ThemeType theme = new ObjectFactory().createThemesTypeThemeType();
	    theme.setName("GdPosSafe.GdPosDefault");
	    theme.setClassName(GdPosSafe.class.getName() + ";imp=com.norsarel.asr.GdPosDefault");
	    theme.setDescription("Default Theme - Thread Safe GdPos Native");
	    theme.setNative(true);
	    theme.setDirectory("themes/default");
	    return theme;
	} catch (JAXBException e) {
	    // Returns null if JAXB cannot build the object, so callers of getCurrentTheme may get
	    // null.
	    return null;
	}
    }

    @Override
    public ErrorCode action0(Event event, RunTime runtime, int spec) {
	ModalSelection dlg = gui.modalFactory.createModalSelection( "com.norsarel.asr.SelDlg", "TEMAS", GuiModalId.THEMES);
	for(int i = 0; i < themes.getTheme().size(); i++)
	{
	    ThemesType.ThemeType theme = themes.getTheme().get(i);
	    dlg.add( 2, i + 1, theme.getDescription());
	}
	dlg.show( "MNU");
	if (dlg.code == 0) {
	    // Menu entries are numbered from 1, so 1 is taken off to get the list index. The range
	    // check below logs out-of-range choices.
	    int index = Action.input.scanNum( Action.input.getNum()) - 1;
	    if (index >= 0 && index < themes.getTheme().size()) {
		ThemesType.ThemeType theme = themes.getTheme().get(index);
		if (theme !=null && !theme.getName().equals(themes.getCurrentTheme())) {
		    themes.setCurrentTheme(theme.getName());
		    // The file is rewritten only when marshall returns text, but the in-memory choice and
		    // the GUI switch still happen when it does not.
		    current = null;
		    String str = com.norsarel.jutils.XmlParser.marshall(Themes.class, themes);
		    if (str != null) {
			        FileWriter fw = null;
			        try {
			            fw = new FileWriter(themesFile);
			            fw.write(str);
			            fw.close();
			        } catch (IOException e) {
			            Log.group(getClass()).error(e);
			        }

		    }
		    gui.switchTheme();
		}
	    } else
		Log.group(getClass()).error("Theme index out of range: "+ index);
	}
	return ErrorCode.ok();
    }
}
