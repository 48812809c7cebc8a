/*
 * Holds one loyalty member's account figures, flags, names and three ID-keyed groups of variables,
 * and renders them as one XML string. Callers fill the object through its setters and the
 * setPromoVar, setStaticVar and setDataVar methods, then call getXML. getXML reads the fields and
 * the insertion-ordered collections to emit a MemberRecord element that wraps a Member element,
 * which in turn holds Status, Level, Promos and the three variable blocks. Promo variables are
 * stored as text but read back as long by getPromoVar. The raw names and the id-to-text messages
 * map are kept on the object but never written into the XML.
 */
package com.norsarel.asr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DPMember {

    /**
     * ID and accountID start as "0", so getXML writes "0" for them when they were never set.
     */
    private String ID = "0";
    private String accountID = "0";
    private String firstName = "";
    private String lastName = "";
    /**
     * The raw names are stored apart from firstName and lastName and are returned without the
     * character filtering that getFirstName and getLastName apply.
     */
    private String rawLastName = "";
    private String rawFirstName = "";

    private boolean employee = false;
    private boolean issuePoints = true;
    private boolean dataOld = false;

    /**
     * This default is written into the LastActivity attribute until setLastActivity replaces it.
     */
    private String lastActivity = "2006-01-01T00:00:00";

    private long netPoints = 0;
    private boolean offline = false;
    private long promoPoints = 0;
    private long pointsLTD = 0;
    /**
     * This field has no initializer, but as a long field it still starts at 0 like the other
     * totals.
     */
    private long pointsRedeemedLTD;
    private boolean redeemPoints = true;
    private long rewardsLTD = 0;
    private long transactionsLTD = 0;
    private boolean usingDefaultRecord = false;

    private int status = 0;
    private int level = 0;


    /**
     * The constructor creates all three maps as LinkedHashMaps keyed by variable ID, so getXML
     * lists entries in first-insertion order; setting an ID again replaces its entry but keeps its
     * original position.
     */
    private Map<Integer,DPEntryVar> promoVars;
    private Map<Integer,DPEntryVar> staticVars;
    private Map<Integer,DPEntryVar> dataVars;
    /**
     * A LinkedHashSet, so a promotion code added twice appears only once, at the position where it
     * was first added.
     */
    private Set<Integer> targetedPromotions;
    /**
     * An id-to-text lookup filled by addMessage; getXML never reads it.
     */
    private HashMap<Integer,String> messages = new HashMap<Integer,String>();

    public DPMember(){
        promoVars=new LinkedHashMap<Integer,DPEntryVar>();
        staticVars=new LinkedHashMap<Integer,DPEntryVar>();
        dataVars=new LinkedHashMap<Integer,DPEntryVar>();
        targetedPromotions=new LinkedHashSet<Integer>();
    }

    public void setID(String id){
        ID=id;
    }
    public String getID(){
        return ID;
    }

    public void setAccountID(String accountID){
        this.accountID=accountID;
    }
    public String getAccountID(){
        return accountID;
    }

    public void setFirstName(String firstName){
        this.firstName=firstName;
    }
    public String getFirstName(){
        String retVal;
        // Removes every run of characters other than ASCII letters, digits and whitespace, so
        // "O'Brien-Smith" becomes "OBrienSmith"; this also strips quotes and angle brackets before
        // the name is placed in an XML attribute.
        retVal = firstName.replaceAll("[^a-zA-Z0-9\\s]+", "");
        return retVal;
    }
    public String getRawFirstName(){
        return rawFirstName;
    }

    public void setLastName(String lastName){
        this.lastName=lastName;
    }
    public String getLastName(){
        String retVal;
        // Uses the same filter as getFirstName, so "D'Arcy" is returned as "DArcy".
        retVal = lastName.replaceAll("[^a-zA-Z0-9\\s]+", "");
        return retVal;
    }
    public String getRawLastName(){
        return rawLastName;
    }

    public void setEmployee(boolean employee){
        this.employee=employee;
    }
    public boolean isEmployee(){
        return employee;
    }

    public void setIssuePoints(boolean issuePoints){
        this.issuePoints=issuePoints;
    }
    public boolean isIssuePoints(){
        return issuePoints;
    }

    public void setDataOld(boolean dataOld){
        this.dataOld=dataOld;
    }
    public boolean isDataOld(){
        return dataOld;
    }

    public void setLastActivity(String lastActivity){
        this.lastActivity=lastActivity;
    }
    public String getLastActivity(){
        return lastActivity;
    }

    public void setNetPoints(long netPoints){
        this.netPoints=netPoints;
    }
    public long getNetPoints(){
        return netPoints;
    }

    public void setOffline(boolean offline){
        this.offline=offline;
    }
    public boolean isOffline(){
        return offline;
    }

    public void setPromoPoints(long promoPoints){
        this.promoPoints=promoPoints;
    }
    public long getPromoPoints(){
        return promoPoints;
    }

    public void setPointsLTD(long pointsLTD){
        this.pointsLTD=pointsLTD;
    }
    public long getPointsLTD(){
        return pointsLTD;
    }

    public void setPointsRedeemedLTD(long pointsRedeemedLTD){
        this.pointsRedeemedLTD=pointsRedeemedLTD;
    }
    public long getPointsRedeemedLTD(){
        return pointsRedeemedLTD;
    }

    public void setRedeemPoints(boolean redeemPoints){
        this.redeemPoints=redeemPoints;
    }
    public boolean isRedeemPoints(){
        return redeemPoints;
    }

    public void setRewardsLTD(long rewardsLTD){
        this.rewardsLTD=rewardsLTD;
    }
    public long getRewardsLTD(){
        return rewardsLTD;
    }

    public void setTransactionsLTD(long transactionsLTD){
        this.transactionsLTD=transactionsLTD;
    }
    public long getTransactionsLTD(){
        return transactionsLTD;
    }

    public void setUsingDefaultRecord(boolean usingDefaultRecord){
        this.usingDefaultRecord=usingDefaultRecord;
    }
    public boolean isUsingDefaultRecord(){
        return usingDefaultRecord;
    }

    public void setStatus(int status){
        this.status=status;
    }
    public int getStatus(){
        return status;
    }

    public void setLevel(int level){
        this.level=level;
    }
    public int getLevel(){
        return level;
    }

    public void setPromoVar(int promoVarID,long value,String description){
        // Stores the decimal text of the number, for example 250 becomes "250", so getPromoVar can
        // parse it back.
        setPromoVar(promoVarID,""+value,description);
    }

    public void setPromoVar(int promoVarID,String value,String description){
        // Because put is keyed by ID, an existing entry with the same ID is replaced rather than
        // duplicated.
        DPEntryVar entry = new DPEntryVar(new Integer(promoVarID),value,description);
        promoVars.put(entry.getID() ,entry);
    }

    public void deletePromoVar(int promoVarID){
        promoVars.remove(new Integer(promoVarID));
    }

    /**
     * Returns 0 when the ID is absent. A value stored through the String overload that is not a
     * valid long, such as "abc", makes Long.parseLong throw NumberFormatException.
     */
    public long getPromoVar(int promoVarID){
        DPEntryVar entry=promoVars.get(new Integer(promoVarID));
        if(entry!=null){
            return Long.parseLong(entry.getValue());
        }
        return 0L;
    }

    /**
     * Tells a missing variable apart from one that holds 0, which getPromoVar alone cannot do.
     */
    public boolean existsPromoVar(int promoVarID){
        DPEntryVar entry=promoVars.get(new Integer(promoVarID));
        if(entry!=null){
            return true;
        }
        return false;
    }

    public void setStaticVar(int staticVarID,String value,String description){
        // The ""+value concatenation turns a null value into the text "null".
        DPEntryVar entry = new DPEntryVar(new Integer(staticVarID),""+value,description);
        staticVars.put(entry.getID() ,entry);
    }

    public void setDataVar(int dataID,String value,String description){
        DPEntryVar entry = new DPEntryVar(new Integer(dataID),""+value,description);
        dataVars.put(entry.getID() ,entry);
    }

    public void addTargetedPromotion(int promotionCode){
        targetedPromotions.add(new Integer(promotionCode));
    }


    /**
     * Builds the XML in a fixed order: MemberRecord with its flags, then an open Member element,
     * the self-closing Status and Level elements, Promos, StaticVars, DataVars and PromoVars, and
     * finally the closing tags. Values are concatenated without escaping; only the two names pass
     * through the character filter.
     */
    public String getXML(){
        StringBuffer xml = new StringBuffer(1024);
        String attributes = "Offline=\""+b2s(isOffline())+"\" DataOld=\""+b2s(isDataOld())+"\" IssuePts=\""+b2s(isIssuePoints())+"\" RedeemPts=\""+b2s(isRedeemPoints())+"\" UsingDefaultRecord=\""+b2s( isUsingDefaultRecord() )+"\"";
        // closeElement false leaves MemberRecord open; the closing tag appended at the end must
        // stay paired with it, and the same holds for Member.
        xml=addElement(xml,"MemberRecord",attributes, false);
        attributes = "ID=\""+getID()+"\" AcctID=\""+getAccountID()+"\" FirstName=\""+getFirstName()+"\" LastName=\""+getLastName()+"\" LastActivity=\""+getLastActivity()+"\" Employee=\""+b2s(isEmployee())+"\" NetPts=\""+getNetPoints()+"\" PromoPts=\""+getPromoPoints()+"\" PtsLTD=\""+getPointsLTD()+"\" PtsRedeemedLTD=\""+getPointsRedeemedLTD()+"\" RewardsLTD=\""+getRewardsLTD()+"\" TransactionsLTD=\""+getTransactionsLTD()+"\"";
        xml=addElement(xml,"Member",attributes, false);

        // Status and Level are written with an empty Description and close themselves.
        xml=addElement(xml,"Status","Val=\""+getStatus()+"\" Description=\"\"", true);
        xml=addElement(xml,"Level","Val=\""+getLevel()+"\" Description=\"\"", true);

        xml.append("<Promos>\n");
        for (Iterator<Integer> it = targetedPromotions.iterator(); it.hasNext();) {
            // Promotion codes 5 and 12 produce <Promo>5</Promo> and <Promo>12</Promo> on separate
            // lines.
            xml.append("<Promo>"+it.next().toString()+"</Promo>\n");
        }
        xml.append("</Promos>\n");

        xml=addEntrySetValues(xml,"StaticVars","StaticVar",staticVars.values().iterator());
        xml=addEntrySetValues(xml,"DataVars","DataVar",dataVars.values().iterator());
        xml=addEntrySetValues(xml,"PromoVars","PromoVar",promoVars.values().iterator());

        xml.append("</Member>\n");
        xml.append("</MemberRecord>\n");

        return xml.toString();
    }

    /**
     * Encodes flags as "1" for true and "0" for false in the attributes.
     */
    private String b2s(boolean value){
        return value?"1":"0";
    }


    /**
     * Wraps the entries in an open and a close tag named blockName, with one self-closing element
     * per entry. For example, ID 3, value "10" and description "Bonus" become <PromoVar ID="3"
     * Val="10" Description="Bonus"/>. An empty map yields only the two wrapper tags.
     */
    private StringBuffer addEntrySetValues(StringBuffer xml,String blockName,String elementName,Iterator<DPEntryVar> it){
        xml.append("<"+blockName+">\n");
        while(it.hasNext()){
            DPEntryVar entry=it.next();
            String attributes="ID=\""+entry.getID().toString()+"\" Val=\""+entry.getValue()+"\" Description=\""+entry.getDescription()+"\"";
            xml=addElement(xml,elementName,attributes, true);
        }
        xml.append("</"+blockName+">\n");
        return xml;
    }


    /**
     * Appends one tag and a newline, with a single space before the attributes, and ends it with
     * "/>" when closeElement is true. It returns the same buffer that was passed in.
     */
    private StringBuffer addElement(StringBuffer message,String element,String attributes, boolean closeElement){
        message.append("<"+element+" "+attributes+(closeElement?"/>":">")+"\n");
        return message;
    }

    public void addMessage(int id,String message){
        messages.put(new Integer(id),message);
    }

    /**
     * Returns null for an id that was never added.
     */
    public String getMessage(int id){
        return messages.get(new Integer(id));
    }

    public void setRawLastName(String rawLastName) {
        this.rawLastName = rawLastName;
    }

    public void setRawFirstName(String rawFirstName) {
        this.rawFirstName = rawFirstName;
    }
}
