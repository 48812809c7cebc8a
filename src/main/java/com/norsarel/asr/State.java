/*
 * Holds a state name plus an optional parameter map that is created on the first setStateParam
 * call. Equality and hash code use only the name, so two states with different parameters compare
 * equal.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class State {

	private  String stateName;
	private  Map<String, Object> stateParam = null;
	
	public State(String stateName, Map<String, Object> stateParam){
		this.stateName  = stateName;
		this.stateParam = stateParam;
	}
	
	/**
	 * Returns null both for a missing key and when no map exists; only the first case is logged.
	 */
	protected Object getStateParam(String str){
		Object param = null;
		if(stateParam != null){
			param = stateParam.get(str);
			if(param == null)
				Log.group(getClass()).info("Self Checkout State: Key=" + str + " not found");
		}	
		return param;
	}
	
	protected void setStateParam(String key, Object param){
		if(stateParam == null){
			stateParam = new HashMap<String, Object>();
		}
		stateParam.put(key, param);
	}
	
	protected String getStateName(){
		return stateName;
	}
	
	protected void setStateName(String state){
		this.stateName = state;
	}

	
	
	protected void paramClear(){
		if(stateParam != null)
			stateParam.clear();
	}
	
	@Override
	public String toString() {
		return "state Name=" + stateName + " ,param=" + ((stateParam != null) ? stateParam.toString() : "null");
	}

	/**
	 * Copies each entry into the other state, replacing values under the same keys and creating
	 * that state's map if needed. Does nothing when the other state is null.
	 */
	public void copyParamsTo(State state) {
		if (state == null) {
			return;
		}
		
		if (stateParam != null) {
			Iterator<String> i = stateParam.keySet().iterator();
			String keys        = null;
			while (i.hasNext()) {
				keys = i.next();
				state.setStateParam(keys, stateParam.get(keys));
			}
		}
	}
	
	public boolean equals(Object o) {
		if (o instanceof State) {
			State s = (State)o;
			return stateName.equals(s.stateName);
		}
		return false;
	}

	public int hashCode() {
		return stateName.hashCode();
	}
	
}
