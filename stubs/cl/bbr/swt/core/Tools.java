// Replacement for the cl.bbr switch client library: date and time in the switch's formats.
package cl.bbr.swt.core;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools
{
	/** Today as yyyyMMdd. */
	public static String getFecha()
	{
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** Now as HHmmss. */
	public static String getTime()
	{
		return new SimpleDateFormat("HHmmss").format(new Date());
	}
}
