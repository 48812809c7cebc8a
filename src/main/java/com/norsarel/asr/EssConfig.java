/*
 * Loads the ESS XML configuration once at construction and answers lookups of message definitions
 * by numeric code, by registered name, or by an internal code pair, plus authorization profiles by
 * level. Callers register names and profiles after construction with the add methods, and the name
 * and internal-code maps stay empty until then. The static fields are process-wide tunables read
 * by the ESS threads, for example the consumer's echo and polling delays.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.ess.Message;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

class EssConfig {

    public static long PROTOCOL_READER_DELAY = 1000;
	public static long MESSAGE_READER_DISCONNECT_DELAY = 5000;
	public static long MESSAGE_READER_PROCESS_DELAY = 2000;
	public static int MESSAGE_WRITER_RETRIES = 2;
	public static long MESSAGE_CONSUMER_ECHO_DELAY = 30000;
	public static long MESSAGE_CONSUMER_DELAY = 3000;
	public static boolean DEBUG = false;
	public static boolean ESS_SERVER_AVAILABLE = true;

	private final Map<String, Object> mapNameCode = new HashMap<String, Object>();
	private final Map mapICSCName = new HashMap();
	private final com.norsarel.asr.xml.ess.Config config;
	private final List<EssAuthProfile> authProfiles = new ArrayList<EssAuthProfile>();
	
	public EssConfig() {
	
		// P_REGESS.XML in the working directory takes precedence over ess-config.xml when both
		// exist.
		String fileName = "ess-config.xml";

		if (new File("P_REGESS.XML").exists()) {
			fileName = "P_REGESS.XML";
		}
		
		config = (com.norsarel.asr.xml.ess.Config) unmarshall(com.norsarel.asr.xml.ess.Config.class, fileName);
	}

	void addConfigName(String name, int messageCode) {
		// Stores the Message found at registration time; if no message has that code, null is
		// stored and later name lookups return null.
		mapNameCode.put(name, getConfigMessageByCode(messageCode));
	}

	void addConfigInternalCode(String name, String icSc, int messageCode) {	
		// icSc must be in the same form that getConfigMessageByInternalCode builds from its two
		// ints, or that lookup misses.
		mapICSCName.put(icSc, name);
		mapNameCode.put(name, getConfigMessageByCode(messageCode));
	}
	
	void addConfigProfile(int from, int to, int level) {	
		authProfiles.add(new EssAuthProfile(from, to, level));
	}
	
	public Message getConfigMessageByCode(int code) {
		
		// Linear scan that returns the first message whose code matches, or null when none does.
		Iterator iter = config.getMessageTypes().getMessage().iterator();

		while (iter.hasNext()) {
				
			Message element = (Message)iter.next();

			if (new Integer(element.getCode()).intValue() == code) {
				return element;
			}
		}
		
		// No existe el code definido, se deberia loguear
		return null;
	}

	public Message getDefaultConfigMessage() {
		// Takes the first configured message; an empty message list throws
		// IndexOutOfBoundsException.
		return config.getMessageTypes().getMessage().get(0);
	}
	
	public Message getConfigMessageByName(String name) {
			return (Message)mapNameCode.get(name);
	}

	public Message getConfigMessageByInternalCode(int ic, int sc) {
		// Two-step lookup: the padded ic text and the padded sc text are joined into a key of
		// mapICSCName, which yields a name, and that name is then looked up in mapNameCode; a miss
		// at either step gives null.
		return (Message)mapNameCode.get(mapICSCName.get(Util.padLeft(String.valueOf(ic), 2, '0') + Util.padLeft(String.valueOf(sc), 2, '0')));
	}
	
	private static Object unmarshall(Class<com.norsarel.asr.xml.ess.Config> className, String xmlFileName) {
		
		try {
			File f = new File(xmlFileName);
			// JAXB resolves the bound classes from the package name of the given class.
			JAXBContext context = JAXBContext.newInstance(className.getPackage().getName());
			Unmarshaller unmarshaller = context.createUnmarshaller();
			return unmarshaller.unmarshal(f);
		} catch (JAXBException e) {
			Log.group(EssService.class).error(e);
			return null;
		}
	}

	public List getMessageTypes() {
		return config.getMessageTypes().getMessage();
	}
	
	public List<EssAuthProfile> getAuthProfileForLevel(int level) {
		// Returns a new list in registration order, empty when no profile has that level.
		List<EssAuthProfile> profiles = new ArrayList<EssAuthProfile>();
		for (EssAuthProfile p : authProfiles) {
			if (p.getLevel() == level) {
				profiles.add(p);
			}
		}
		return profiles;
	}
	
  
}
