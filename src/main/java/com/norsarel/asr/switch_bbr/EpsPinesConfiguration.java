package com.norsarel.asr.switch_bbr;

import com.norsarel.asr.ActionStub;
import com.norsarel.asr.POSConfigurations;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * PIN products sold through the switch, one element per product:
 * &lt;EpsPin ItemGroup="n" EpsCode="m"/&gt;. Declared as an Action (ClassName of this class) so
 * SwitchPin finds it with Action.getByConfiguration.
 */
public class EpsPinesConfiguration extends ActionStub {

	private final List<EPSPin> epsPinList = new ArrayList<EPSPin>();

	@Override
	public void configure(String name, Attributes attrs, String value) {
		// Other element names are ignored. A missing attribute becomes 0, and repeated products
		// are all kept.
		if (name.equals("EpsPin")) {
			epsPinList.add(new EPSPin(POSConfigurations.getIntegerAttribute(attrs, "ItemGroup", 0),
					POSConfigurations.getIntegerAttribute(attrs, "EpsCode", 0)));
		}
	}

	/**
	 * Returns the held list itself, not a copy.
	 */
	public List getEpsPinList() {
		return epsPinList;
	}
}
