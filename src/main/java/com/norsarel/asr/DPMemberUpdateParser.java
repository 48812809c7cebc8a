/*
 * Pulls two things out of one XML string using a single SAX handler: promo variable updates from
 * the part that starts at <Updates>, and a member's point totals from the part before it. parse
 * runs both passes on the same parser and sets parsePromoVars so that startElement knows which
 * pass is running. Afterwards, getPromoVarsToUpdateEntrySet and getMember return the results. Each
 * call to parse clears the earlier updates and creates a new DPMember.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DPMemberUpdateParser extends DefaultHandler {

    private SAXParser parser;
    private HashMap<Integer,Long> promoVarsToUpdate;
    private DPMember member;
    private boolean parsePromoVars;


    /**
     * Failures while creating the parser are logged, not thrown, and in that case the parser field
     * stays null.
     */
    public DPMemberUpdateParser(){
        try{
            promoVarsToUpdate=new HashMap<Integer,Long>();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Do not resolve external entities or DTDs
            try{
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }catch(Exception e){
                // A feature the parser does not support only logs a warning; the parser is still
                // created.
                Log.stackTrace(Level.WARN, getClass(), "Parser feature error: " , e);
            }
            parser = factory.newSAXParser();
        } catch (SAXException e) {
            Log.stackTrace(Level.ERROR, getClass(), "SAX error: " , e);
        }catch(ParserConfigurationException e){
            Log.stackTrace(Level.ERROR, getClass(), "Parser error: " , e);
        }
    }

    public void parse(String xml){
        // The flag must be true for the update pass and reset to false before the member pass, so
        // that PromoVar elements in the member part are not collected.
        parsePromoVars=true;
        parseXMLPromoVarUpdate(xml);
        parsePromoVars=false;
        parseXMLMemberUpdate(xml);
    }

    // Parse the promo var updates starting at the <Updates> element
    private boolean parseXMLPromoVarUpdate(String xml){
        boolean result=false;
        try{
            // Clearing first makes the map reflect only the current call.
            promoVarsToUpdate.clear();
            int pos=xml.indexOf("<Updates>");
            // The check is pos>0, so an <Updates> at the very start of the string, or no <Updates>
            // at all, leaves the map empty and returns false. For
            // "<MemberRecord>...</MemberRecord><Updates>...</Updates>", only
            // "<Updates>...</Updates>" is parsed as a document.
            if(pos>0){
                ByteArrayInputStream stream = new ByteArrayInputStream(xml.substring(pos).getBytes("UTF-8"));
                parser.parse(stream, this);
                result=true;
            }
        } catch (SAXException e) {
            Log.stackTrace(Level.ERROR, getClass(), "SAX error: " , e);
        }catch(IOException e){
            Log.stackTrace(Level.ERROR, getClass(), "IO error: " , e);
        }
        return result;
    }

    // Parse the xml string containing the member record
    private boolean parseXMLMemberUpdate(String xml){
        boolean result=false;
        try{
            // The member is recreated before parsing, so after a failed parse getMember returns a
            // default record rather than the previous one.
            member=new DPMember();
            int pos=xml.indexOf("<Updates>");
            // Cutting at <Updates> leaves only the member part, which must be well-formed XML on
            // its own; when <Updates> is absent or at index 0, the whole string is parsed.
            if(pos>0){
                xml=xml.substring(0,pos);
            }
            // Encoded as UTF-8, the same as the update pass.
            ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
            parser.parse(stream, this);
            result=true;
        } catch (SAXException e) {
            Log.stackTrace(Level.ERROR, getClass(), "SAX error: " , e);
            // The full input is logged to help trace the parse error.
            Log.group(getClass()).info(xml);
        }catch(IOException e){
            Log.stackTrace(Level.ERROR, getClass(), "IO error: " , e);
        }
        return result;
    }

    @Override
    public void startElement(String namespaceURI, String sName, String qName, Attributes attrs) throws SAXException {
        // Each PromoVar needs integer ID and Val attributes; an element with a missing or
        // non-numeric value prints a stack trace and is skipped. A repeated ID overwrites the
        // earlier value.
        if(parsePromoVars && qName.equals("PromoVar")){
            try{
                Integer promoID=new Integer(attrs.getValue("ID"));
                Long promoValue=new Long(attrs.getValue("Val"));
                promoVarsToUpdate.put(promoID,promoValue);
            }catch(Exception e){
                e.printStackTrace();
            }
        }else if(qName.equals("Member")){ 
            // Only these three totals are read from Member; every other field of the new DPMember
            // keeps its default.
            member.setNetPoints(new Long(attrs.getValue("NetPts")));
            member.setPointsLTD(Long.parseLong(attrs.getValue("PtsLTD")));
            member.setPointsRedeemedLTD(Long.parseLong(attrs.getValue("PtsRedeemedLTD")));
        }
    }

    /**
     * Returns a raw Set of Integer-to-Long entries. The set is a view backed by the map, so the
     * next parse call empties it.
     */
    public Set getPromoVarsToUpdateEntrySet(){
        return promoVarsToUpdate.entrySet();
    }

    public DPMember getMember(){
        return member;
    }
}
