/*
 * Holds logon restrictions that pair groups of checker ids with groups of terminal ids, and
 * decides whether a checker may log on at a given terminal. The two configure overloads build this
 * state from parsed configuration elements: the two-argument form opens a group or adds members to
 * the group in progress, and the three-argument form registers that group in its map. Lookups then
 * scan the restriction list and resolve each restriction's group numbers through the two maps.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class CheckerMgr implements IPOSConfigure {

	/**
	 * Eagerly created shared instance, returned by get().
	 */
	private static CheckerMgr INSTANCE = new CheckerMgr();

	public static CheckerMgr get() {
		return INSTANCE;
	}

	private static class CheckerGroup {

		private final List<Long> checkers = new ArrayList<>();
		private final int group;

		public CheckerGroup(int group) {
			this.group = group;
		}

		public void addChecker(long id) {
			checkers.add(id);
		}

		public boolean contains(long checker) {
			return checkers.contains(checker);
		}

	}

	private static class TerminalGroup {

		private final List<Integer> terminals = new ArrayList<>();
		private final int group;

		public TerminalGroup(int group) {
			this.group = group;
		}

		public void addTerminal(int id) {
			terminals.add(id);
		}

		public boolean contains(int terminal) {
			return terminals.contains(terminal);
		}
	}

	private static class RestrictionCheckerLogon {
		private final int checkerGroup;
		private final int terminalGroup;
		private final String message;

		RestrictionCheckerLogon(int checkerGroup, int terminalGroup, String message) {
			this.checkerGroup = checkerGroup;
			this.terminalGroup = terminalGroup;
			this.message = message;
		}
	}

	/**
	 * Kept in configuration order, so a later matching restriction's message replaces an earlier
	 * one in getGrantCheckerLogonByTerminal.
	 */
	private List<RestrictionCheckerLogon> restrictionCheckerLogon = new ArrayList<>();
	private Map<Integer, CheckerGroup> checkerGroups = new HashMap<>();
	private Map<Integer, TerminalGroup> terminalGroups = new HashMap<>();

	private CheckerGroup configCurrentCheckerGroup;
	private TerminalGroup configCurrentTerminalGroup;

	@Override
	public void configure(String name, Attributes attrs) {
		// Missing numeric attributes default to 0; a Checker or Terminal element that arrives
		// before any matching group element fails on the null current group.
		if (name.equals("CheckerGroup")) {
			int group = POSConfigurations.getIntegerAttribute(attrs, "Group", 0);
			configCurrentCheckerGroup = new CheckerGroup(group);

		} else if (name.equals("Checker")) {
			int id = POSConfigurations.getIntegerAttribute(attrs, "Id", 0);
			configCurrentCheckerGroup.addChecker(id);

		} else if (name.equals("TerminalGroup")) {
			int group = POSConfigurations.getIntegerAttribute(attrs, "Group", 0);
			configCurrentTerminalGroup = new TerminalGroup(group);

		} else if (name.equals("Terminal")) {
			int id = POSConfigurations.getIntegerAttribute(attrs, "Id", 0);
			configCurrentTerminalGroup.addTerminal(id);

		} else if (name.equals("RestrictionPermitedLogonGroups")) {
			int checkerGroup = POSConfigurations.getIntegerAttribute(attrs, "CheckerGroup", 0);
			int terminalGroup = POSConfigurations.getIntegerAttribute(attrs, "TerminalGroup", 0);
			String message = attrs.getValue("Message");

			restrictionCheckerLogon.add(new RestrictionCheckerLogon(checkerGroup, terminalGroup, message));
		}

	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equals("CheckerGroup")) {
			// A repeated group number replaces the group stored earlier instead of merging its
			// members.
			checkerGroups.put(configCurrentCheckerGroup.group, configCurrentCheckerGroup);
		} else if (name.equals("TerminalGroup")) {
			terminalGroups.put(configCurrentTerminalGroup.group, configCurrentTerminalGroup);
		}
	}

	public boolean isCheckerInAnyRestriction(long checker) {
		for (RestrictionCheckerLogon r : restrictionCheckerLogon) {
			CheckerGroup group = checkerGroups.get(r.checkerGroup);
			// A restriction whose checker group number was never registered is skipped.
			if (group != null && group.contains(checker)) {
				return true;
			}
		}

		return false;
	}

	public boolean isGrantCheckerLogonByTerminal(long checker, int terminal) {
		String error = getGrantCheckerLogonByTerminal(checker, terminal);
		return error == null;
	}

	private String getGrantCheckerLogonByTerminal(long checker, int terminal) {
		String error = "LOGON NOT ALLOWED";

		// Grants as soon as one restriction covers both the checker and the terminal. A checker
		// covered by no restriction gets the default text, so it is refused too. Example: checker
		// 7 in group 1, restrictions (1,10,"A") and (1,20,null), terminal 5 in group 20 gives
		// null; terminal 9 in neither group gives "A".
		for (RestrictionCheckerLogon r : restrictionCheckerLogon) {
			CheckerGroup checkerGroup = checkerGroups.get(r.checkerGroup);
			if (checkerGroup != null && checkerGroup.contains(checker)) {
				if (r.message != null) {
					error = r.message;
				}
				TerminalGroup terminalGroup = terminalGroups.get(r.terminalGroup);
				if (terminalGroup != null && terminalGroup.contains(terminal)) {
					return null;
				}
			}
		}

		return error;
	}

    /**
     * Returns null when logon is allowed, otherwise the refusal text.
     */
    public String getErrorMessageGrantCheckerLogonByTerminal(long checker, int terminal) {
        return getGrantCheckerLogonByTerminal(checker, terminal);
    }
}
