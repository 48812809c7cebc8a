// Stand-in for the embedded-browser library org.jdesktop.jdic.browser: choice of browser engine.
// Every engine name selects the same Swing HTML view (see WebBrowser); the choice is kept.
package org.jdesktop.jdic.browser;

public class BrowserEngineManager
{
	public static final String IE = "Internet Explorer";
	public static final String MOZILLA = "Mozilla";

	private static final BrowserEngineManager INSTANCE = new BrowserEngineManager();

	private volatile String activeEngine = IE;

	private BrowserEngineManager()
	{
	}

	public static BrowserEngineManager instance()
	{
		return INSTANCE;
	}

	public void setActiveEngine(String engineName)
	{
		activeEngine = engineName;
	}

	public String getActiveEngine()
	{
		return activeEngine;
	}
}
