/*
 * Runs an external command configured for a spec number when action0 fires, after filling its
 * placeholders from the current item. Once the command ends, the first AWT frame is made visible
 * again and a success message is shown. When closeForSpec is set for the spec, the event is killed
 * and a configured code, or the spec itself, is returned. action1 always kills the event and
 * returns the spec as its code. configure fills the per-spec maps from setting names that end in
 * the spec number.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class ActionExecCommand extends ActionStub {
	private Map<Integer, String> cmds = new HashMap<>();
	private String errorMessage = "COMANDO NO ENCONTRANDO";
	private String successMessage = "COMANDO EJECUTADO CORRECTAMENTE";
	private Map<Integer, Boolean> closePos = new HashMap<>();
	private Map<Integer, Integer> returnInClosingPos = new HashMap<>();


	public ErrorCode action0(Event e, RunTime runtime, int spec) {
		// The frames are captured before the command runs, so the window brought back is one that
		// existed beforehand.
		Frame[] windows = Frame.getFrames();
		// A missing spec entry means no command, and the method simply returns ok.
		String s = cmds.get(new Integer(spec));
		if (s != null) {
			try {
				// The placeholders take the current item's values. The command's output is
				// discarded, so a full pipe cannot stop it; the calling thread waits until it ends.
				Process cmd = new ProcessBuilder(parse(s).trim().split("\\s+")).redirectErrorStream(true)
						.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
				cmd.waitFor();

				if (windows!= null && windows.length > 0) {
					Frame frame = windows[0];
					frame.setVisible(true);
				}
				if (successMessage != null && successMessage.trim().length() > 0) {
					runtime.panel.clearLink(successMessage, 2);
				}  
				// The event is killed only when the flag was configured and parses as true.
				if (closePos.containsKey(spec) && closePos.get(spec) != null && closePos.get(spec).booleanValue()) {
					e.kill();
					if (returnInClosingPos.containsKey(spec) && returnInClosingPos.get(spec) != null) {
						return ErrorCode.create(returnInClosingPos.get(spec).intValue());
					} else {
						return ErrorCode.create(spec);						
					}
				}
				
			} catch (IOException | InterruptedException ex) {
				// If starting the command fails or the wait is interrupted, the error message is
				// shown and the method still returns ok.
				runtime.panel.clearLink(errorMessage, 1);
				Log.group(this.getClass()).info(ex.getMessage());
			}
		}
		return ErrorCode.ok();
	}

	public ErrorCode action1(Event e, @SuppressWarnings("unused") RunTime r, int spec) {
		Log.group(this.getClass()).info("Shutting down");
		e.kill();
		return ErrorCode.create(spec);
	}

	public void configure(String name, @SuppressWarnings("unused") Attributes attrs, String elementValue) {
		if (name.startsWith("cmdForSpec.")) {
			// The text after the prefix must be an integer, otherwise new Integer throws
			// NumberFormatException. The prefix match is case-sensitive, unlike the message names.
			Integer key = new Integer(name.substring("cmdForSpec.".length()));
			cmds.put(key, elementValue);
		} else if (name.startsWith("closeForSpec.")) {
			Integer key = new Integer(name.substring("closeForSpec.".length()));
			closePos.put(key, Boolean.valueOf(elementValue));
		} else if (name.equalsIgnoreCase("errorMessage")) {
			this.errorMessage = elementValue;
		} else if (name.equalsIgnoreCase("successMessage")) {
			this.successMessage = elementValue;
		} else if (name.startsWith("returnInClosingPosForSpec.")) {
			Integer key = new Integer(name.substring("returnInClosingPosForSpec.".length()));
			returnInClosingPos.put(key, new Integer(elementValue));
		}
	}

	/**
	 * Replaces each <..."keyword"...> placeholder in the command with the keyword's dictionary value
	 * for the current item.
	 */
	private String parse(String value) {
		String result = value;
		List<Integer> openBrackets = new ArrayList<Integer>();
		List<Integer> closeBrackets = new ArrayList<Integer>();
		int currentPos = 0;

		// Records each "<" and the next ">" after it. For example, echo <"PRICE"> splits on quotes
		// into "<", "PRICE" and ">", and the keyword is the second piece.
		while (currentPos >= 0) {
			currentPos = value.indexOf("<", currentPos);
			if (currentPos != -1) {
				openBrackets.add(currentPos);
				currentPos = value.indexOf(">", currentPos);
				closeBrackets.add(currentPos);
			}
		}
		Dictionary dict = Dictionary.getInstance();
		for (int i=0; i< openBrackets.size();i++) {
			String param = value.substring(openBrackets.get(i), closeBrackets.get(i)+1);
			String  aux[] = param.split("\"");
			String v = dict.getKeyword(aux[1]).getStringValue(RunTime.currentItem());
			// String.replace swaps every copy of the same placeholder text at once.
			result = result.replace(param, v);
		}
		
		return result;
	}
}
