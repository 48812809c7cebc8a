// Stand-in for the embedded-browser library org.jdesktop.jdic.browser: a browser component.
// Shows the page of the URL in a Swing HTML view (javax.swing.JEditorPane) and keeps the URL.
package org.jdesktop.jdic.browser;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class WebBrowser extends JScrollPane
{
	private final JEditorPane view = new JEditorPane();
	private URL url;

	public WebBrowser()
	{
		view.setEditable(false);
		setViewportView(view);
	}

	/** Loads and shows the page; a page that cannot be read shows the error text. */
	public void setURL(URL url)
	{
		this.url = url;
		try
		{
			view.setPage(url);
		}
		catch (IOException e)
		{
			view.setContentType("text/plain");
			view.setText("Cannot load " + url + ": " + e);
		}
	}

	public URL getURL()
	{
		return url;
	}
}
