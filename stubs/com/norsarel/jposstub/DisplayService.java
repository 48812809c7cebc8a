// Stand-in for a JavaPOS LineDisplay device service: keeps the screen (DeviceRows x
// DeviceColumns, default 2 x 20) and writes it to <deviceDir>/<logicalName>.txt on every change.
package com.norsarel.jposstub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jpos.JposException;
import jpos.config.JposEntry;

public class DisplayService extends StubService
{
	private char[][] screen;

	public DisplayService(String logicalName, JposEntry entry)
	{
		super(logicalName, entry);
	}

	public int getDeviceRows() throws JposException
	{
		requireOpen();
		return entry.hasPropertyWithName("DeviceRows") ? getInt("DeviceRows") : 2;
	}

	public int getDeviceColumns() throws JposException
	{
		requireOpen();
		return entry.hasPropertyWithName("DeviceColumns") ? getInt("DeviceColumns") : 20;
	}

	/** The window shown is the device's own (window 0): its columns are the device's. */
	public int getColumns() throws JposException
	{
		return getDeviceColumns();
	}

	public synchronized void clearText() throws JposException
	{
		requireEnabled();
		screen = null;
		put("CursorRow", Integer.valueOf(0));
		put("CursorColumn", Integer.valueOf(0));
		show();
	}

	public void displayText(String data) throws JposException
	{
		displayText(data, 0);
	}

	/**
	 * The attribute is ignored in this stub, unlike JavaPOS, where it asks for normal, blinking or
	 * reverse text; only the characters reach the screen.
	 */
	public synchronized void displayText(String data, int attribute) throws JposException
	{
		requireEnabled();
		displayTextAt(getInt("CursorRow"), getInt("CursorColumn"), data, attribute);
	}

	/** Writes the text from row/column on, wrapping to the next rows. */
	public synchronized void displayTextAt(int row, int column, String data, int attribute) throws JposException
	{
		requireEnabled();
		int rows = getDeviceRows();
		int cols = getDeviceColumns();
		if (row < 0 || row >= rows || column < 0 || column >= cols)
			throw new JposException(JPOS_E_ILLEGAL, "Position " + row + "," + column + " outside the display");
		screen();
		for (int i = 0; i < data.length() && row < rows; i++)
		{
			char c = data.charAt(i);
			if (c == '\n')
			{
				row++;
				column = 0;
				continue;
			}
			if (c == '\r')
			{
				column = 0;
				continue;
			}
			screen[row][column++] = c;
			if (column == cols)
			{
				column = 0;
				row++;
			}
		}
		put("CursorRow", Integer.valueOf(Math.min(row, rows - 1)));
		put("CursorColumn", Integer.valueOf(column));
		show();
	}

	private void screen() throws JposException
	{
		if (screen == null)
		{
			screen = new char[getDeviceRows()][getDeviceColumns()];
			for (char[] r : screen)
				java.util.Arrays.fill(r, ' ');
		}
	}

	private void show() throws JposException
	{
		screen();
		StringBuilder sb = new StringBuilder();
		for (char[] r : screen)
			sb.append(r).append('\n');
		File f = new File(dir(), logicalName + ".txt");
		try
		{
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new JposException(JPOS_E_FAILURE, "Cannot write " + f, e);
		}
	}
}
