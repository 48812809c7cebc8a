/*
 * Simulates a gateway connection by answering each message from JSON files on disk. The
 * constructor chooses a folder and a logger from the connection name. send(Object) turns the
 * message class into an operation name and passes it to the generic send. That send first takes a
 * queued file named op.* from the folder and deletes it after reading it. Otherwise it asks the
 * dispatcher to match the message: a String as one content attribute, any other object by its
 * declared non-null fields.
 */
package com.norsarel.asr;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.JsonDispatcher;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SimulatorConnectionMgr implements IConnectionMgr {

	final private String name;
	final private File dir;
	final private Logger logger;
	final private JsonDispatcher dispatcher;
	private boolean notDeleteResponse;
	private boolean hasLastMessageSent;
	
	public SimulatorConnectionMgr(String name) {
		this.name = name;
		
		// If the name has no logger, or its logger passes messages up to parent loggers, the
		// shared gateway-json folder and logger are used instead; getName still returns the name
		// that was passed in.
		if (Log.getLogger(name) == null || Log.getLogger(name).getAdditivity() == true) 
			name = "gateway-json";
		
		// Hyphens become underscores, so the folder gateway-json is paired with the logger
		// gateway_json.
		logger = Log.getLogger(name.replaceAll("\\-", "_"));

	
		dir = new File ("servers/" + name);
		dispatcher = new JsonDispatcher(dir.getPath(), "dispatcher.json");
	}

	private File existsAny(String op) {
		String[] tmp			= dir.list();
		List<String> ls 		= new ArrayList<String>();
		if (tmp != null) {
			for(String s : tmp)
				if (s.startsWith(op + ".")) ls.add(s);
		}
		Collections.sort(ls);
		if (ls.size() > 0)
			return new File(dir, ls.get(0));
		return null;
	}
	
	public <T> T send(String op, Class<T> clazz, Object request) {
		// Set before any lookup, so it becomes true on the first send even if no response is
		// found, and nothing here resets it.
		hasLastMessageSent 		= true;
		Gson gson				= create();
		File file;
		boolean del = false;
		Log.group(getClass()).info("Send: " + op);
		if (logger != null) {
			logger.info(op + ":");
			if (request != null) {
				if (request.getClass().equals(String.class)) {
					logger.info(request);
					Log.group(getClass()).info(request);
				} else {
					logger.info(gson.toJson(request));
					Log.group(getClass()).info(gson.toJson(request));
				}
			}
		}
		
		file = existsAny(op);
		del = file != null;
		if (file == null) {
			// A String message is matched as one attribute named content that holds the whole
			// text.
			if (request.getClass().equals(String.class)) {
				final Collection<Attribute> as = new ArrayList<Attribute>();
				as.add(new Attribute("content", request.toString()));
				file = dispatcher.match(op, as);
			} else {
				file = dispatcher.match(op, toAttributes(request));
			}
		}
		if (file != null && file.exists())
		try {
			Log.group(getClass()).info("Simulator response: " + file.getName());
			String s = Util.readAsciiFile(file).toString();
			// A String target gets the file text as is, with no JSON parsing.
			if (clazz.equals(String.class))
				return (T)s;
			return gson.fromJson(s, clazz);
		} catch (IOException e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		} catch (RuntimeException e) {
			Log.stackTrace(Level.ERROR, getClass(), e);
		} finally {
			if (notDeleteResponse == false && file != null && del == true)
				file.delete();
		}
		return null;
	}

	/**
	 * Reads only fields declared directly on the request's class, not inherited ones, and stores
	 * each non-null value as its toString; fields that cannot be read are logged and skipped.
	 */
	private Collection<Attribute> toAttributes(Object request) {
		Class cls    = request.getClass();
		Field fields[] = cls.getDeclaredFields();
		List<Attribute> ls = new ArrayList<Attribute>();		
		for (Field field: fields) {
			try {
				field.setAccessible(true);
				Object value = field.get(request);
				if (value != null)
					ls.add(new Attribute(field.getName(), value.toString()));
			} catch (IllegalArgumentException e) {
				Log.group(getClass()).error(e);
			} catch (IllegalAccessException e) {
				Log.group(getClass()).error(e);
			}
		}
		return ls;
	}

	public static Gson create() {
		GsonBuilder b = new GsonBuilder();
		b.setPrettyPrinting();
		b.registerTypeAdapter(XMLGregorianCalendar.class, new XMLGregorianCalendarConverter.Serializer());
		b.registerTypeAdapter(XMLGregorianCalendar.class, new XMLGregorianCalendarConverter.Deserializer());
		return b.create();
	}

	@Override
	public String send(Object message) {
		return send(toSimple(message.getClass()), String.class, message);
	}

	@Override
	public void sendNoResponse(String message) {
		send(toSimple(message.getClass()), String.class, message);
	}

	private String toSimple(Class clazz) {
		if (clazz.equals(String.class)) return "gateway";
		String name = clazz.toString();
		// clazz.toString() gives "class com.x.Order", so the text after the last dot is
		// gateway.Order; a nested class keeps its Outer$Inner form.
		return "gateway." + name.substring(name.lastIndexOf('.') + 1);
	}

	@Override
	public boolean hasLastMessageSent() {
		return hasLastMessageSent;
	}

	@Override
	public IConnectionMgr copy() throws CloneNotSupportedException {
		// Returns this same instance, so every copy shares its state, including
		// hasLastMessageSent.
		return this;
	}

	@Override
	public String getName() {
		return name;
	}
}
