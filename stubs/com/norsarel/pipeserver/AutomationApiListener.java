// Replacement for the maker's library com.norsarel.pipeserver (automation API link).
package com.norsarel.pipeserver;

/**
 * Receives each automation API message (one &lt;message&gt; XML document).
 */
public interface AutomationApiListener {

	void processXml(String xml);
}
