package com.norsarel.asr.switch_bbr;

import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.POSConfigurations;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * PIN products sold through the switch, one element per product:
 * &lt;EpsPin ItemGroup="n" EpsCode="m"/&gt;.
 */
public class EpsPinesConfiguration implements IPOSConfigure {

	private final List<EPSPin> epsPinList = new ArrayList<EPSPin>();

	public void configure(String name, Attributes attrs) {
	}

	public void configure(String name, Attributes attrs, String value) {
		if (name.equals("EpsPin")) {
			epsPinList.add(new EPSPin(POSConfigurations.getIntegerAttribute(attrs, "ItemGroup", 0),
					POSConfigurations.getIntegerAttribute(attrs, "EpsCode", 0)));
		}
	}

	public List getEpsPinList() {
		return epsPinList;
	}
}
