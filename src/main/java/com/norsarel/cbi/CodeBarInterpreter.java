/*
 * Checks scanned barcode strings against grouped definitions that are parsed once from an XML file
 * when the object is built. A caller picks a group by code or name. verifyGroup then narrows that
 * group's definitions with a series of filters. validateDefinition runs the remaining checks on
 * the chosen definition and copies out its amount and key into a Response. Every position in a
 * definition is a 1-based inclusive index: validateIndex checks it and substring turns it into a
 * Java slice. getTenders and getVerifiers only read the same parsed configuration to build lists
 * without duplicates.
 */
package com.norsarel.cbi;

import com.norsarel.asr.Engine;
import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.cbi.Definitions;
import com.norsarel.asr.xml.cbi.DefinitionsType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType.DefinitionType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType.DefinitionType.AmountType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType.DefinitionType.CharacterType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType.DefinitionType.DateFixType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType.DefinitionType.DateType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType.DefinitionType.InfixType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType.DefinitionType.NumericType;
import com.norsarel.asr.xml.cbi.DefinitionsType.GroupType.DefinitionType.RangeType;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CodeBarInterpreter {
	/**
	 * Parsed definitions; every lookup walks its group list in order and stops at the first match.
	 */
	private final Definitions config;
	/**
	 * Only turns debug logging on or off; it never changes a result.
	 */
	private final boolean debug; 
    
    /**
     * One distinct type/subtype pair found by getTenders; tenderCode holds the owning group's
     * code.
     */
    static public class Tender {
    	private final int tenderCode;
        private final int subTenderCode;
        private final String subTenderDescription;
        
        public Tender(int tenderCode, int subTenderCode, String subTenderDescription) {
            this.tenderCode = tenderCode;
            this.subTenderCode = subTenderCode;
            this.subTenderDescription = subTenderDescription;
        }
        
        public int getSubTenderCode() {
            return subTenderCode;
        }
        
        public String getSubTenderDescription() {
            return subTenderDescription;
        }
        
        public int getTenderCode() {
            return tenderCode;
        }
    }
    
    /**
     * Result of a successful or ambiguous match; verifyGroup returns null instead when nothing
     * matched.
     */
    static public class Response {
    	private final boolean ambigous;
    	private final String name;
    	private final int type;
    	private final int subType;
    	private final long amount;
        private final String key;
        private final String keyVerfier;
        private final boolean decrypted;
        
        public Response(String name, int type, int subType, long amount, String key, String keyVerfier, boolean decrypted) {
        	this.ambigous = false;
        	this.name = name;
        	this.type = type;
        	this.subType = subType;
        	this.amount = amount;
            this.key = key;
            this.keyVerfier = keyVerfier;
            this.decrypted = decrypted;
        }
        
        /**
         * Used with true by verifyGroup when several definitions match; every other field is left
         * null, zero or false.
         */
        public Response(boolean ambigous) {
        	this.ambigous = ambigous;
        	this.name = null;
        	this.type = 0;
        	this.subType = 0;
        	this.amount = 0;
        	this.key = null;
            this.keyVerfier = null;
            this.decrypted = false;
        }
        
        public boolean isAmbigous() {
        	return ambigous;
        }
        
        public String getName() {
        	return name;
		}
        
        public int getSubType() {
			return subType;
		}

        public int getType() {
			return type;
		}

        public long getAmount() {
            return amount;
        }
        
        public String getKey() {
            return key;
        }
        
        public String getKeyVerfier() {
            return keyVerfier;
        }
        
        public boolean isDecrypted() {
            return decrypted;
        }
    }
    
    /**
     * The file is read only here, so later changes to it are not seen by this instance.
     */
    public CodeBarInterpreter(String fileName, boolean debug) {
        config = (Definitions)XmlParser.unmarshall(Definitions.class, new File(fileName), true);
        this.debug = debug;
    }
    
    @SuppressWarnings("unchecked")
    public boolean exists(String group) {
    	// A group counts only if its name is equal and it is enabled.
    	for (int i=0; i<config.getGroup().size(); i++) {
    		DefinitionsType.GroupType g = config.getGroup().get(i);
    		if (g.getName().equals(group) && g.isEnabled())
    			return true;
    	}
    	return false;
    }
    
    @SuppressWarnings("unchecked")
    public boolean exists(int code) {
    	for (int i=0; i<config.getGroup().size(); i++) {
    		DefinitionsType.GroupType g = config.getGroup().get(i);
    		if (g.getCode() == code && g.isEnabled())
    			return true;
    	}
    	return false;
    }
    
    @SuppressWarnings("unchecked")
    public String getGroupDescription(int code) {
    	// Returns the name of the first enabled group with this code, or null if there is none.
    	for (int i=0; i<config.getGroup().size(); i++) {
    		DefinitionsType.GroupType g = config.getGroup().get(i);
    		if (g.getCode() == code && g.isEnabled())
    			return g.getName();
    	}
    	return null;
    }
    
    @SuppressWarnings("unchecked")
    public Response verify(int code, String cb) {
    	if (debug)
    		Log.group(getClass()).debug("CBI::verify('" + cb + "', " + code + ")");
    	
    	// Only the first enabled group with the code is tried. A null result can mean either that
    	// no group has the code or that no definition in it matched.
    	for (int i=0; i<config.getGroup().size(); i++) {
    		DefinitionsType.GroupType g = config.getGroup().get(i);
    		if (g.getCode() == code && g.isEnabled())
    			return verifyGroup(cb, g);
    	}
    	
    	return null;
    }
    
    @SuppressWarnings("unchecked")
    public Response verify(String cb, String group) {
    	if (debug)
    		Log.group(getClass()).debug("CBI::verify(" + cb + ", '" + group + "')");
    	
    	// Matches on the name alone, so unlike verify(int, String) a disabled group is still used
    	// here.
    	for (int i=0; i<config.getGroup().size(); i++) {
    		DefinitionsType.GroupType g = config.getGroup().get(i);
    		if (g.getName().equals(group))
    			return verifyGroup(cb, g);
    	}
    	
    	return null;
    }
    
    @SuppressWarnings("unchecked")
    private Response verifyGroup(String cb, GroupType group) {
    	if (debug)
    		Log.group(getClass()).debug("CBI::verifyGroup('" + group.getName() + "')");
    	List defList, defFilterList;

    	// Each pass keeps only the definitions that passed the one before. Each filter depends
    	// only on the code and its own definition, so the order changes the logging and the work
    	// done but not the set that is left. All these filters test the raw code, before any
    	// decryption.
    	defList = group.getDefinition();
    	
    	defFilterList = new ArrayList();
    	for (int i=0; i<defList.size(); i++) {
    		DefinitionsType.GroupType.DefinitionType def = (DefinitionsType.GroupType.DefinitionType)defList.get(i);
    		if (validatePrefix(def.getName(), cb, def))
    			defFilterList.add(def);
    	}
    	defList = defFilterList;
    	
    	defFilterList = new ArrayList();
    	for (int i=0; i<defList.size(); i++) {
    		DefinitionsType.GroupType.DefinitionType def = (DefinitionsType.GroupType.DefinitionType)defList.get(i);
    		if (validateInfixList(cb, def))
    			defFilterList.add(def);
    	}
    	defList = defFilterList;
    	
    	defFilterList = new ArrayList();
    	for (int i=0; i<defList.size(); i++) {
    		DefinitionsType.GroupType.DefinitionType def = (DefinitionsType.GroupType.DefinitionType)defList.get(i);
    		if (validateRangeList(cb, def))
    			defFilterList.add(def);
    	}
    	defList = defFilterList;
    	
    	defFilterList = new ArrayList();
    	for (int i=0; i<defList.size(); i++) {
    		DefinitionsType.GroupType.DefinitionType def = (DefinitionsType.GroupType.DefinitionType)defList.get(i);
    		if (validateLength(def.getName(), cb, def))
    			defFilterList.add(def);
    	}
    	defList = defFilterList;
    	
    	defFilterList = new ArrayList();
    	for (int i=0; i<defList.size(); i++) {
    		DefinitionsType.GroupType.DefinitionType def = (DefinitionsType.GroupType.DefinitionType)defList.get(i);
    		if (validateDateFixList(cb, def))
    			defFilterList.add(def);
    	}
    	defList = defFilterList;
    	
    	defFilterList = null;
    	
    	// Example: one survivor is validated. Three survivors are validated only when
    	// whenAmbigousTakeFirst is set, and then the first in XML order is used; otherwise the
    	// result is Response(true). No survivors gives null.
    	if (defList.size() == 1 || (group.isWhenAmbigousTakeFirst() && defList.size() > 1)) {
    		if (debug) Log.group(getClass()).debug("CBI::Valid codebar, size = " + defList.size());
        	GroupType.DefinitionType def = (GroupType.DefinitionType)defList.get(0);
        	if (debug) Log.group(getClass()).debug("CBI::Validating definition name = " + def.getName());
        	// If this chosen definition fails its later checks, null is returned; no other
        	// candidate is tried.
        	return validateDefinition(cb, def);
    	} else if (defList.size() > 1) {
    		if (debug) Log.group(getClass()).debug("CBI::Ambigous");
    		return new Response(true);
    	}
    	if (debug) Log.group(getClass()).debug("CBI::Not valid");
    	return null;
    }

    private Response validateDefinition(String cb, GroupType.DefinitionType def) {
    	String key;
    	long amount;
    	boolean decrypted = false;
    	// The decryptor is created by class name on every call. Its output replaces cb for all of
    	// the checks and extractions below.
    	if (def.getDecryptClassName() != null) {
            IDecrypt dec = (IDecrypt)Util.createInstance(def.getDecryptClassName());
            cb = dec.decrypt(cb);
        }
        // Checks run in this order and the first failure returns null. Verifiers run last, so they
        // only see codes that passed the numeric, letter and date checks.
        if (!validateNumericList(cb, def))
            return null;
        if (!validateCharacterList(cb, def))
            return null;
        if (!validateDateList(cb, def))
            return null;
        if (!validateVerifierList(cb, def))
            return null;
        amount = getAmount(cb, def.getAmount());
        key = getKey(cb, def.getKey());
        // Reports the key element's class name, or null when the definition has no key.
        String keyVerifier = def.getKey() != null? def.getKey().getClassName() : null;
        if (debug) Log.group(getClass()).debug("CBI::Amount = " + amount);
        if (debug) Log.group(getClass()).debug("CBI::Key = " + key);
        if (debug) Log.group(getClass()).debug("CBI::Type = " + def.getType() + " SubType = " + def.getSubType());
        return new Response(def.getName(), def.getType(), def.getSubType(), amount, key, keyVerifier, decrypted);
    }

    /**
     * Joins the key's concat pieces in order. An index piece is added only when both ends lie
     * inside the code; otherwise it is left out without error. When a piece has both an index and
     * a constant, the slice comes before the constant. Example: code "12345678", a slice 3..5 then
     * the constant "X" gives "345X". With no key element the result is null rather than an empty
     * string.
     */
    private String getKey(String cb, GroupType.DefinitionType.KeyType key) {
        String s;
        StringBuffer keyBuffer = new StringBuffer();
        
    	if (key != null) {
    		for (int i=0; i<key.getConcat().size(); i++) {
    			GroupType.DefinitionType.KeyType.ConcatType concat = key.getConcat().get(i);
    			if (concat.getIndex() != null) {
    				GroupType.DefinitionType.KeyType.ConcatType.IndexType index = concat.getIndex(); 
    				if (validateIndex(cb, index.getStartIndex()) && validateIndex(cb, index.getEndIndex())){
    					s = substring(cb, index.getStartIndex(), index.getEndIndex());
    					keyBuffer.append(s);
    				}
    			}
    			if (concat.getConstant() != null) {
    				keyBuffer.append(concat.getConstant().getValue());
    			}
    		}
    		return keyBuffer.toString();
    	} else {
    		return null;
    	}
    }

	/**
	 * Parses the slice as a whole number and rescales it from the definition's decimals to the
	 * configured decimals. Example: "001234" with decimal 2 gives 1234 when getDecimals() is 2,
	 * 12340 when it is 3, and round(12.34) = 12 when it is 0. If either end is out of range or the
	 * text is not a number, the result is 0.
	 */
	private long getAmount(String cb, AmountType amount) {
		try {
			if (!validateIndex(cb, amount.getStartIndex()) || !validateIndex(cb, amount.getEndIndex()))
				return 0;
			String compare = substring(cb, amount.getStartIndex(), amount.getEndIndex());
			long amountValue;
			amountValue = Long.parseLong(compare);
	        int decimal = amount.getDecimal(); 
			return Math.round(amountValue * Math.pow(10, getDecimals() - decimal));
		} catch (NumberFormatException e) {
			Log.group(getClass()).error(e);
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	private boolean validateDate(String name, String cb, StringBuffer cbDate, DateType date) {
		if (date != null) {
			if (debug) Log.group(getClass()).debug("CBI::validateDate(" + name + ", '" + date.getFormat() + "')");
			if (validateIndex(cb, date.getStartIndex()) && validateIndex(cb, date.getEndIndex())) {
	            String venc = substring(cb, date.getStartIndex(), date.getEndIndex());
	            cbDate.append(venc);
	            if (date.getFormat() != null) {
	                SimpleDateFormat format = new SimpleDateFormat(date.getFormat());
	                try {
						// Formatting now and parsing it back drops any part of the time that the
						// format does not hold. A date equal to today at that precision therefore
						// still passes; only a date strictly earlier fails.
						Date currentDate = format.parse(format.format(GregorianCalendar.getInstance().getTime()));
						Date fechaVenc = format.parse(cbDate.toString());
	                    if (currentDate.getTime() > fechaVenc.getTime()) {
	                        return false;
	                    }
	                    return true;
	                } catch (ParseException e) {
	                	Log.group(getClass()).error(e);
	                    return false;
	                }
	            }
	            return true;
	        }
	        return false;
	    }
		return true;
    }

    @SuppressWarnings("unchecked")
    private boolean validateVerifierList(String cb, GroupType.DefinitionType def) {
    	// Every verifier must pass; the first one that fails rejects the definition.
    	for (int i=0; i<def.getVerifier().size(); i++) {
    		GroupType.DefinitionType.VerifierType verifier = def.getVerifier().get(i);
    		if (!validateVerifier(def.getName(), cb, verifier))
    			return false;
    	}
        return true;
    }

    /**
     * The slice bounds and the check-character index must all lie within the code. The className
     * text is split by Util.createOptions; its "0" entry names the class to create, and the whole
     * map is passed to create(). If no instance can be made, the check fails.
     */
    private boolean validateVerifier(String name, String cb, GroupType.DefinitionType.VerifierType v) {
        if (debug) Log.group(getClass()).debug("CBI::validateVerifier(" + name + ", '" + v.getClassName() + "')");
        ICodebarVerifier c;
        if (validateIndex(cb, v.getStartIndex()) && validateIndex(cb, v.getEndIndex()) && validateIndex(cb, v.getIndex())) {
        	String compare = substring(cb, v.getStartIndex(), v.getEndIndex());
        	Map options = Util.createOptions(v.getClassName());
        	c = (ICodebarVerifier)Util.createInstance((String)options.get("0"));
        	if (c != null) {
	        	c.create(options);
	        	// The check character is taken from the 1-based verifier index, which is checked
	        	// against the code's length above; an index past the end returns false.
	        	return c.verify(compare, cb.charAt(v.getIndex()-1));
        	}
        }
        return false;
    }

	@SuppressWarnings("unchecked")
	private boolean validateNumericList(String cb, DefinitionType def) {
		for (int i=0; i<def.getNumeric().size(); i++) {
			GroupType.DefinitionType.NumericType numeric = def.getNumeric().get(i);
			if (!validateNumeric(def.getName(), cb, numeric))
				return false;
		}
        return true;
    }

	/**
	 * Passes only if both ends are in range and Long.parseLong accepts the slice. That rejects
	 * non-digits and values too large for a long, but allows one leading sign.
	 */
	private boolean validateNumeric(String name, String cb, NumericType numeric) {
		if (debug) Log.group(getClass()).debug("CBI::validateNumeric(" + name + ", " + numeric.getStartIndex() + ", " + numeric.getEndIndex() + ")");
		if (validateIndex(cb, numeric.getStartIndex()) && validateIndex(cb, numeric.getEndIndex())){
			String compare = substring(cb, numeric.getStartIndex(), numeric.getEndIndex());			
			try {
				Long.parseLong(compare);
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean validateCharacterList(String cb, GroupType.DefinitionType def) {
		for (int i=0; i<def.getCharacter().size(); i++) {
			GroupType.DefinitionType.CharacterType character = def.getCharacter().get(i);
			if (!validateCharacter(def.getName(), cb, character))
				return false;
		}
        return true;
    }

	/**
	 * Every character in the slice must be a letter by Character.isLetter. Unlike the numeric
	 * check, this check passes when either end falls outside the code.
	 */
	private boolean validateCharacter(String name, String cb, CharacterType character) {
		if (debug) Log.group(getClass()).debug("CBI::validateCharacter(" + name + ", " + character.getStartIndex() + ", " + character.getEndIndex() + ")");
		if (validateIndex(cb, character.getStartIndex()) && validateIndex(cb, character.getEndIndex())){
			String compare = substring(cb, character.getStartIndex(), character.getEndIndex());			
			for (int i=0; i<compare.length(); i++){
				if (!Character.isLetter(compare.charAt(i))){
					return false;
				}
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean validateDateFixList(String cb, GroupType.DefinitionType def) {
		for (int i=0; i<def.getDateFix().size(); i++) {
			if (!validateDateFix(def.getName(), cb, def.getDateFix().get(i)))
				return false;
		}
        return true;
    }

    @SuppressWarnings("unchecked")
	private boolean validateDateList(String cb, GroupType.DefinitionType def) {
    	StringBuffer cbDate = new StringBuffer();
    	for (int i=0; i<def.getDate().size(); i++) {
    		if (!validateDate(def.getName(), cb, cbDate, def.getDate().get(i)))
    			return false;
    	}
        return true;
    }

	/**
	 * Compares the code's slice with today's date formatted by the definition's format, cut to
	 * formatStartIndex..formatEndIndex. Example: format "yyyyMMdd" with format indexes 3..8 leaves
	 * the six characters from the year's third digit onward, and the slice must equal them
	 * exactly. A null definition or a null code passes.
	 */
	private boolean validateDateFix(String name, String cb, DateFixType def) {
		if (def != null && cb != null) {
			if (debug) Log.group(getClass()).debug("CBI::validateDateFix(" + name + ", '" + def.getFormat() + "')");
			if (validateIndex(cb, def.getStartIndex()) && validateIndex(cb, def.getEndIndex())) {
	            String cbDate = substring(cb, def.getStartIndex(), def.getEndIndex());
	            String dateFix = new SimpleDateFormat(def.getFormat()).format(GregorianCalendar.getInstance().getTime());
	            // Both format indexes must be valid 1-based positions in the formatted date;
	            // otherwise the definition is rejected.
	            if (validateIndex(dateFix, def.getFormatStartIndex()) && validateIndex(dateFix, def.getFormatEndIndex())) {
		            if (def.getFormatStartIndex() >= 0 && def.getFormatEndIndex() > 0)
		            	dateFix = substring(dateFix, def.getFormatStartIndex(), def.getFormatEndIndex());
		            if (cbDate.equals(dateFix))
		                return true;
		            return false;
	            }
	            return false;
	        }
	        return false;
	    }
	    return true;
	}

	/**
	 * A length of zero or less means any length is accepted.
	 */
	private boolean validateLength(String name, String cb, DefinitionType def) {
		if (debug) Log.group(getClass()).debug("CBI::validateLength(" + name + ", " + def.getLength() + ")");
		if (def.getLength() > 0 && cb != null)
			return cb.length() == def.getLength();
		return true;
	}

	@SuppressWarnings("unchecked")
	private boolean validateInfixList(String cb, DefinitionType def) {
		for (int i=0; i<def.getInfix().size(); i++) {
			if (!validateInfix(def.getName(), cb, def.getInfix().get(i)))
				return false;
		}
        return true;
    }
	
    @SuppressWarnings("unchecked")
	private boolean validateRangeList(String cb, DefinitionType def) {
		for (int i=0; i<def.getRange().size(); i++) {
			if (!validateRange(def.getName(), cb, def.getRange().get(i)))
				return false;
		}
        return true;
    }
    
	/**
	 * The end is worked out from the expected text. Example: start 4 and value "AB" give end 5, so
	 * positions 4..5 must read "AB". A null value passes.
	 */
	private boolean validateInfix(String name, String cb, InfixType infix) {
		if (debug) Log.group(getClass()).debug("CBI::validateInfix(" + name + ", " + infix.getValue() + ")");
		if (infix.getValue() == null)
			return true;
		int start = infix.getStartIndex();
		int end = start + infix.getValue().length() - 1;
		if (validateIndex(cb, start) && validateIndex(cb, end)) {
			String compare = substring(cb, start, end);			
			if (compare.equals(infix.getValue())) {
				return true;
			}
			return false;
		}
		return false;
	}
    
	/**
	 * The value is read as "min-max", split at the hyphen, and both bounds are inclusive. Example:
	 * "100-199" with slice "150" passes, while "200" fails. A value with no hyphen fails, and any
	 * parts after the second are ignored.
	 */
	private boolean validateRange(String name, String cb, RangeType range) {
		if (debug) Log.group(getClass()).debug("CBI::validateRange(" + name + ", " + range.getValue() + ")");
		if (range == null || range.getValue() == null)
			return true;
		long r;
		int start = range.getStartIndex();
		int end = range.getEndIndex();
		if (validateIndex(cb, start) && validateIndex(cb, end)) {
			String compare = substring(cb, start, end);			
			r = Util.parseLong(compare);
			String[] tmp = range.getValue().split("\\-");
			if (tmp.length > 1) {
				long startValue = Util.parseLong(tmp[0]);
				long endValue = Util.parseLong(tmp[1]);
				if (startValue <= r && r <= endValue)
					return true;
			}
			return false;
		}
		return false;
	}
	
	// Indexes are 1-based positions within the code
	private boolean validateIndex(String cb, int index) {
		if (cb == null)
			return false;
		index--;
		if (index >= 0 && index < cb.length())
			return true; 
		return false;
	}

	/**
	 * Compares the first len characters with the prefix. A null or empty prefix matches every
	 * code, and a code shorter than the prefix fails.
	 */
	private boolean validatePrefix(String name, String cb, DefinitionType def) {
		if (def.getPrefix() != null) {
			if (debug) Log.group(getClass()).debug("CBI::validatePrefix(" + name + ", " + def.getPrefix() + ")");
			int len = def.getPrefix().length();
			if (len == 0)
				return true;
			if (len > 0 && cb.length() < len)
				return false;
			if (len > 0 && cb.length() >= len && substring(cb, 1, len).equals(def.getPrefix())) {
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * Both ends are inclusive 1-based positions, changed to Java's 0-based, end-exclusive form.
	 * Example: "ABCDEF" with 2..4 gives "BCD". Returns null if either end is out of range.
	 */
	private String substring(String cb, int start, int end) {
		if (cb != null && validateIndex(cb, start) && validateIndex(cb, end))
			return cb.substring(start-1, end); 
		return null;
	}
	
	public Tender[] getTenders() {
		return getTenders(-1);
	}
	
    @SuppressWarnings("unchecked")
	public Tender[] getTenders(int tenderType) {
    	int size = 0;
    	Map<String, String> map = new HashMap<String, String>();
    	for (int i=0; i<config.getGroup().size(); i++) {
    		DefinitionsType.GroupType g = config.getGroup().get(i);
    		if (g.isEnabled() && (tenderType == -1 || tenderType == g.getCode())) {
    			for (int j=0; j<g.getDefinition().size(); j++) {
    				DefinitionsType.GroupType.DefinitionType d = g.getDefinition().get(j);
    				if (!map.containsKey(d.getType() + "." + d.getSubType())) {
    					map.put(d.getType() + "." + d.getSubType(), "");
    					size++;
    				}
    			}
    		}
    	}
    	map.clear();
    	
    	Tender[]tmp = new Tender[size];
    	size = 0;
    	for (int i=0; i<config.getGroup().size(); i++) {
    		DefinitionsType.GroupType g = config.getGroup().get(i);
    		if (g.isEnabled() && (tenderType == -1 || tenderType == g.getCode())) {
    			for (int j=0; j<g.getDefinition().size(); j++) {
    				DefinitionsType.GroupType.DefinitionType d = g.getDefinition().get(j);
    				if (!map.containsKey(d.getType() + "." + d.getSubType())) {
    					map.put(d.getType() + "." + d.getSubType(), "");
    					tmp[size] = new Tender(g.getCode(), d.getSubType(), d.getName()); 
    					size++;
    				}
    			}
    		}
    	}
    	return tmp;
    }
    
    @SuppressWarnings("unchecked")
	public String[] getVerifiers() {
    	int size = 0;
    	Map<String, String> map = new HashMap<String, String>();
    	for (int i=0; i<config.getGroup().size(); i++) {
    		DefinitionsType.GroupType g = config.getGroup().get(i);
    		if (g.isEnabled()) {
    			for (int j=0; j<g.getDefinition().size(); j++) {
    				DefinitionsType.GroupType.DefinitionType d = g.getDefinition().get(j);
    				if (d.getKey() != null && !map.containsKey(d.getKey().getClassName())) {
    					map.put(d.getKey().getClassName(), "");
    					size++;
    				}
    			}
    		}
    	}
    	map.clear();
    	
    	String[]tmp = new String[size];
    	size = 0;
    	for (int i=0; i<config.getGroup().size(); i++) {
    		DefinitionsType.GroupType g = config.getGroup().get(i);
    		if (g.isEnabled()) {
    			for (int j=0; j<g.getDefinition().size(); j++) {
    				DefinitionsType.GroupType.DefinitionType d = g.getDefinition().get(j);
    				if (d.getKey() != null && !map.containsKey(d.getKey().getClassName())) {
    					map.put(d.getKey().getClassName(), "");
    					tmp[size] = d.getKey().getClassName();
    					size++;
    				}
    			}
    		}
    	}
    	return tmp;
    }
	
	/**
	 * The number of decimals that getAmount scales every amount to.
	 */
	public int getDecimals() {
		return config.getDecimals();
	}
	
	/**
	 * Chooses the file name according to Engine's version-compatibility flag.
	 */
	static public String getDefaultFileName() {
		if (Engine.isVersionCompatibility2())
			return "cbi.xml";
		return "P_REGCBI.XML";
	}
}
