/*
 * Wraps one JDBC connection and runs SQL against it. The update and insert methods execute
 * statement strings, and the select overloads copy each result row into a fixed-width Object
 * array. The static connect method opens a connection through DriverManager. Failures are logged
 * through Log rather than thrown, so callers get an empty or partial list, a null, or nothing at
 * all. The debug flag, fixed at construction, adds query logging and stack traces.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class Sql {
	public static final String RELATION_ASIGN         = "=";
	public static final String RELATION_EQUAL         = "=";
	public static final String RELATION_LESS          = "<";
	public static final String RELATION_GREATER       = ">";
	public static final String RELATION_LESS_EQUAL    = "<=";
	public static final String RELATION_GREATER_EQUAL = ">=";

	/**
	 * When true, each statement is logged before it runs, and each failure gets a full stack trace
	 * as well as the one-line error.
	 */
	private final boolean debug;
    private Connection db;


    /**
     * Rejects a null connection so every later method can use db without a check; debug logging
     * stays off.
     */
    public Sql(Connection db) {
    	if (db == null) {
    		throw new RuntimeException("DB Connection is null");
    	}
    	this.db    = db;
    	this.debug = false;
    }

    public Sql(Connection db, boolean debug) {
    	if (db == null) {
    		throw new RuntimeException("DB Connection is null");
    	}
    	this.db    = db;
    	this.debug = debug;
    }

    /**
     * Loads the driver class by name so it can register with DriverManager, then opens the
     * connection. Returns null when the driver class is missing or the connection fails. A missing
     * driver is always logged, but a failed connection is logged only in debug mode.
     */
    public static Connection connect(String driver, String url, String user, String password, boolean debug) {
    	Connection tmp = null;
    	try {
    		Class.forName(driver);
    	}
    	catch (ClassNotFoundException e) {
    		Log.group(Sql.class).error("Driver not found:" + e);
    		return null;
    	}

    	try {
    		if (debug) {
    			Log.group(Sql.class).info("Trying to connect to " + url);
    		}
    		tmp = DriverManager.getConnection(url, user, password);
    		if (debug) {
    			Log.group(Sql.class).info("Connected");
    		}
    	}
    	catch (SQLException e){
    		if (debug) {
    			Log.group(Sql.class).error("Connection refused: " + e);
    		}
    	}

    	return tmp;
    }

    /**
     * Runs one SQL statement on a fresh Statement and swallows any error after logging it.
     */
    public void update(String update) {
    	Statement st = null;
    	try {
    		if (debug) {
    			Log.group(getClass()).info("UPDATE::" + update);
    		}
    		st = db.createStatement();
    		st.executeUpdate(update);
    		// Closing here and clearing st stops the finally block from closing it a second time;
    		// if executeUpdate throws, st stays set and finally closes it.
    		st.close();
    		st = null;
    	}
    	catch(Exception e) {
    		Log.group(getClass()).error("UPDATE::" + e);
    		if (debug) {
    			Log.stackTrace(Level.ERROR, getClass(), "UPDATE::" + update, e);
    		}
    	}
    	finally {
    		if (st != null) {
        		try {
    				st.close();
    			}
    			catch (SQLException e) {
    				Log.group(getClass()).error("INSERT::" + e);
    			}
    		}
    	}	
    }


    /**
     * Same steps as update; only the log prefix differs.
     */
    public void insert(String insert) {
    	Statement st = null;
    	try {
    		if (debug) {
    			Log.group(getClass()).info("INSERT::" + insert);
    		}
    		st = db.createStatement();
    		st.executeUpdate(insert);
    		st.close();
    		st = null;
    	}
    	catch(Exception e) {
    		Log.group(getClass()).error("INSERT::" + e);
    		if (debug) {
    			Log.stackTrace(Level.ERROR, getClass(), "INSERT::" + insert, e);
    		}
    	}
    	finally {
    		if (st != null) {
        		try {
    				st.close();
    			}
    			catch (SQLException e) {
    				Log.group(getClass()).error("INSERT::" + e);
    			}
    		}
    	}
    }

    /**
     * No row limit: maxRows 0 reads every row.
     */
    public List<Object[]> select(int size, PreparedStatement st) {
    	return select(size, st, 0);
    }

    /**
     * Reads columns 1 to size of each row, where size is supplied by the caller, for example from
     * getColumnSize. Only the ResultSet is closed here; the PreparedStatement stays open for the
     * caller.
     */
    public List<Object[]> select(int size, PreparedStatement st, int maxRows) {
    	List<Object[]> tmp = new ArrayList<Object[]>();
    	ResultSet rs = null;
    	try {
    		rs = st.executeQuery();
    		while (rs.next()) {
    			// With size 0 or below no row is stored, yet the loop keeps reading, so the result
    			// is empty.
    			if (size > 0) {
    				Object[] row = new Object[size];
    				for (int i = 0; i < row.length; i++) {
    					//column indexes start from 1 (not as arrays) so we add 1
    					row[i] = rs.getObject(i + 1);
    				}
    				tmp.add(row);
    			}
    			else {
    				if (debug) {
        				Log.group(getClass()).error("SELECT::Row size is 0");    					
    				}
    			}
    			// maxRows 0 means no limit; with maxRows 3 and ten matching rows, the loop stops
    			// once the third row is added.
    			if (maxRows != 0 && tmp.size() >= maxRows) {
        			break;
    			}
    		}
    		if (debug) {
    			Log.group(getClass()).info("SELECT::" + st.toString() + " == " + tmp.size());
    		}
    	}
    	catch(Exception e) {
    		// On error, the rows read so far are still returned.
    		Log.group(getClass()).error("SELECT::" + st.toString() + " == " + e);
    		if (debug) {
    			Log.stackTrace(Level.ERROR, getClass(), e);
    		}
    	}
    	finally {
    		if (rs != null) {
    			try {
    				rs.close();
    			}
    			catch (SQLException e) {		
    				Log.group(getClass()).error("INSERT::" + e);
    			}
    		}
    	}
    	return tmp;
    }


    /**
     * Same row handling as the PreparedStatement overload, but runs the query text on a new
     * Statement, which is closed here along with the ResultSet.
     */
    public List<Object[]> select(int size, String select, int maxRows) {
    	List<Object[]> tmp = new ArrayList<Object[]>();
    	Statement st = null;
    	ResultSet rs = null;
    	try {
    		st = db.createStatement();
    		rs = st.executeQuery(select);
    		while (rs.next()) {
    			if (size > 0) {
    				Object[] row = new Object[size];
    				for (int i = 0; i < row.length; i++) {
    					//column indexes start from 1 (not as arrays) so we add 1
    					row[i] = rs.getObject(i + 1);
    				}
    				tmp.add(row);
    			}
    			else {
    				if (debug) {
            			Log.group(getClass()).error("SELECT::Row size is 0");
    				}
    			}
    			
    			if (maxRows != 0 && tmp.size() >= maxRows) {
        			break;
    			}
    		}
    		if (debug) {
    			Log.group(getClass()).info("SELECT::" + select + " == " + tmp.size());
    		}
    	}
    	catch(Exception e) {
    		Log.group(getClass()).error("SELECT::" + select + " == " + e);
    		if (debug) {
    			Log.stackTrace(Level.ERROR, getClass(), e);
    		}
    	}
    	finally {
    		// The result set is closed before its statement.
    		if (rs != null) {
    			try {
    				rs.close();
    			}
    			catch (SQLException e) {		
    				Log.group(getClass()).error("INSERT::" + e);
    			}
    		}

    		if (st != null) {
    			try {
    				st.close();
    			}
    			catch (SQLException e) {		
    				Log.group(getClass()).error("INSERT::" + e);
    			}
    		}
    	}
    	return tmp;
    }


    /**
     * Closes the wrapped connection; statements attempted afterwards fail and are only logged.
     */
    public void close() throws SQLException {
    	if (db != null) {
        	db.close();	
    	}
    }

    /**
     * Returns null when the statement cannot be prepared, so callers must check before passing it
     * to select.
     */
    public PreparedStatement createPrepareStatement(String insert) {
    	try {
    		return db.prepareStatement(insert);
    	}
    	catch (SQLException e) {
    		Log.group(getClass()).error(e);
    		if (debug) {
    			Log.stackTrace(Level.ERROR, getClass(), e);
    		}
    		return null;
    	}
    }
    
    Connection getConnection() {
    	return db;
    }
	
	
    /**
     * Counts the columns of a query by taking the text between the first "select" and the first
     * "from", ignoring case, and splitting it on commas. For example, "SELECT id, name FROM t"
     * gives " id, name " and so returns 2. Returns 0 when there is no "select".
     */
    public static int getColumnSize(String select) {
		String s = select.toLowerCase();
		
		int i = s.indexOf("select");
		if (i >= 0) {
			int j = s.indexOf("from");
			String tmp = s.substring(i + "select".length(), j);
			return tmp.split(",").length;
		}
	
		return 0;
    }
}
