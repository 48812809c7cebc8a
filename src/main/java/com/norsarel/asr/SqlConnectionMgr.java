/*
 * Holds connection options per ISqlConnection class name and hands out Sql objects built from
 * them. Options must be added with add before register or getConnection is called for that class,
 * since both look them up by class name. Registered connections have init called when the
 * INIT_POS_1 event arrives; the constructor subscribes to Action events for this.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class SqlConnectionMgr implements IEventListener {
	private final Map<String, Map>             optionMap;
	private final Map<String, ISqlConnection> connectionMap;



	public SqlConnectionMgr() {
		optionMap     = new HashMap<String, Map>();
		connectionMap = new HashMap<String, ISqlConnection>();
		Action.addEventListener(this);
	}

	public void add(String className, Map options) {
		optionMap.put(className, options);
	}



	public void register(ISqlConnection connection) {
		Map options = optionMap.get(connection.getClass().getName());
		connection.configure(options);
		connectionMap.put(connection.getClass().getName(), connection);
	}


	/**
	 * Opens a new connection on each call from the Driver, Url, User and Password options. Debug
	 * is on whenever a "debug" key is present, whatever its value.
	 */
	public Sql getConnection(ISqlConnection connection) {
		Map    options = optionMap.get(connection.getClass().getName());
		return new Sql(Sql.connect((String)options.get("Driver"), 
				                   (String)options.get("Url"), 
				                   (String)options.get("User"), 
				                   (String)options.get("Password"), options.get("debug") != null), options.get("debug") != null);
	}

	public void release(ISqlConnection connection, Sql sql) {
		try {
			if (sql != null) {
				sql.close();
			}
		}
		catch(SQLException e) {
			Log.group(getClass()).error(e);
		}
	}


	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
		if (name.equals(ActionEvent.INIT_POS_1)) {
			// Iterates a snapshot of the entries rather than the live map.
			Object[] entry = connectionMap.entrySet().toArray();
			Log.group(getClass()).info("Init Sql Connections");
			for (int i = 0; i < entry.length; i++) {
				Map.Entry      e = (Map.Entry)entry[i];	
				ISqlConnection c = (ISqlConnection)e.getValue();
				c.init();
			}
		}
		return null;
	}
	
	
}
