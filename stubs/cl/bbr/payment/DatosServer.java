// Replacement for the cl.bbr switch client library: named context store shared by the switch
// transactions (date, time, store, terminal, receipt, operator). save() keeps a copy in
// SWT_DATA_DIR/<name>.ctx when that setting names a directory, read back on first use.
package cl.bbr.payment;

import cl.bbr.swt.core.Data;

import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DatosServer
{
	private static final Map<String, DatosServer> instances = new HashMap<String, DatosServer>();

	private final String name;
	private final Data data = new Data();

	private DatosServer(String name)
	{
		this.name = name;
		File f = file();
		if (f != null && f.isFile()) {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
				for (String k : p.stringPropertyNames())
					data.setValue(k, p.getProperty(k));
			} catch (IOException e) {
				Log.group(DatosServer.class).error("Cannot read " + f + ": " + e);
			}
		}
	}

	public static synchronized DatosServer getInstance(String name)
	{
		DatosServer d = instances.get(name);
		if (d == null) {
			d = new DatosServer(name);
			instances.put(name, d);
		}
		return d;
	}

	private File file()
	{
		String dir = System.getProperty("SWT_DATA_DIR");
		return dir == null || !new File(dir).isDirectory() ? null : new File(dir, name + ".ctx");
	}

	public Data getData()
	{
		return data;
	}

	public void save()
	{
		File f = file();
		if (f == null)
			return;
		Properties p = new Properties();
		p.putAll(data.getValues());
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		} catch (IOException e) {
			Log.group(DatosServer.class).error("Cannot write " + f + ": " + e);
		}
	}
}
