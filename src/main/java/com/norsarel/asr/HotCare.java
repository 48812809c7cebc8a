package com.norsarel.asr;

/** Hot update (software/data distribution) settings. */
class HotCare
{
	/** Directory on the server with the updates (Gui/ServerUpdatesDirectory). */
	static String configServerUpdatesDirectory = "";
}
