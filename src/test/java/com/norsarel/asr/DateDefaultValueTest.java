package com.norsarel.asr;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class DateDefaultValueTest {

	/** The due date is today moved by the days of the setting, as DDMMYY. */
	@Test
	public void dueDateIsTodayPlusSettingDaysAsDdmmyy() {
		// A negative setting moves the date back. The finally block clears the property so other
		// tests see no setting.
		System.setProperty("asr.PendienteTenderDueDate", "-40");
		try {
			// The expected date is computed the same way, from today at run time.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, -40);
			assertEquals(new SimpleDateFormat("ddMMyy").format(c.getTime()), new PendienteDefaultValue().getDefaultValue());
		} finally {
			System.clearProperty("asr.PendienteTenderDueDate");
		}
	}
}
