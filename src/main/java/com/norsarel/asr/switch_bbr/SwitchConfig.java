package com.norsarel.asr.switch_bbr;

import com.norsarel.asr.DPMgr;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.Item;
import com.norsarel.asr.POSConfigurations;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.SpecialPlanPomotion;
import com.norsarel.asr.Tender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;

/**
 * Configuration of the switch project, read from XML elements; only one instance may exist and
 * getInstance returns it.
 */
public class SwitchConfig implements IPOSConfigure
{
    private static SwitchConfig instance;
    private String configNombreCuotaNormal;
    private HashMap manualSpecialPlanByTender = new HashMap();
    /**
     * Lista de TenderConvertion para manejar distintas tarjetas presto
     */
    private List cobroPrestoConvertionList = new ArrayList();
    private List tenderConvertionList = new ArrayList();
    private Set configControlRepetitionPresto = Collections.emptySet();
    private String configErrorMessageControlRepetition;    
    private String configMessageTarjetaPresto;    
    public static final int PRESTO_TENDER_CODE = 10;
    
    /**
     * A second construction throws, so getInstance always refers to the first configured object.
     */
    public SwitchConfig()
    {
        if (instance != null)
            throw new RuntimeException("Error in config, several instances created");
        instance = this;
    }
    
    public static SwitchConfig getInstance()
    {
        return instance;
    }

    public void configure(String name, Attributes attrs)
    {
    }

    
    /**
     * Se configuran las variables necesarias para el proyecto switch.
     */
    public void configure(String qName, Attributes attrs, String value)
    {
        // Absent integer attributes default to 0, so a tender code of 0 can match entries
        // configured without one.
        if (qName.equals("TenderConvertion"))
        {
            int asrTenderCode  = POSConfigurations.getIntegerAttribute(attrs, "ASRTenderCode", 0);
            int liderTenderCode = POSConfigurations.getIntegerAttribute(attrs, "TenderCode", 0);
            TenderConvertion tenderConvertion = new TenderConvertion (asrTenderCode, liderTenderCode, attrs.getValue("IDDataEntry"),
                                                                      attrs.getValue("DataEntryValue"));
            
            tenderConvertionList.add(tenderConvertion);
        }
        else if (qName.equals("NombreCuotaNormal"))
        {
            configNombreCuotaNormal = value;            
        }
        else if (qName.equals("PendienteTenderDueDate"))
        {
        	// Stored as a JVM system property prefixed with asr. instead of in this object.
        	System.setProperty("asr." + qName, value);
        }
        else if (qName.equals("RecargaProductIdConversion"))
        {
            SwitchRecargaCelular.setConversion(POSConfigurations.getIntegerAttribute(attrs, "ItemGroup", 0), 
                                               POSConfigurations.getIntegerAttribute(attrs, "IdProduct", 0));
        }
        else if(qName.equals("TarjetaCMR"))
        {
            SwitchPago.dataEntryCodeTarjetaCmr = POSConfigurations.getIntegerAttribute(attrs, "AuthorizationDataEntryCode", 0);
        }
        else if(qName.equals("RecargaItem1Peso"))
        {
            SwitchRecargaCelular.setRecargaItem1Peso(value);
        }
        else if (qName.equals("CobroPrestoTenderConvertion"))
        {
            int asrTenderCode  = POSConfigurations.getIntegerAttribute(attrs, "ASRTenderCode", 0);
            int liderTenderCode = POSConfigurations.getIntegerAttribute(attrs, "LiderTenderCode", 0);
            TenderConvertion tenderConvertion = new TenderConvertion (asrTenderCode, liderTenderCode, attrs.getValue("IDDataEntry"),
                                                                      attrs.getValue("DataEntryValue"));
            
            cobroPrestoConvertionList.add(tenderConvertion);
        }
        
        else if (qName.equals("ManualSpecialPlan"))
        {
            // The element text must hold an integer; other text throws NumberFormatException.
            manualSpecialPlanByTender.put(new Integer(Integer.parseInt(value.trim())), Boolean.TRUE);
        }
        
        else if (qName.equals("ControlRepetitionPresto"))
        {
            // Replaces the empty default set; until this element is read no tender is under
            // repetition control.
            configControlRepetitionPresto = POSConfigurations.toIntSet(value);
            configErrorMessageControlRepetition = attrs.getValue("ErrorMessage");
            configMessageTarjetaPresto = attrs.getValue("PrestoMessage");
        }        
    }
  
    /**
     * Permite obtener el codido del tender Cobro Presto segun la configuracion.
     * @param tender tender con que se realizo el pago   
     * @return el tender Cobro Presto configurado para el tender
     */
    public int getCobroPrestoTenderCode(Tender tender)
    {
        int tenderCode = 0;
        TenderConvertion aux;
        for (int i = 0; i < cobroPrestoConvertionList.size(); ++i)
        {
            aux = (TenderConvertion) cobroPrestoConvertionList.get(i);
            if (aux.isAsrTender(tender))
                tenderCode = aux.getLiderTenderCode();                
        }
        return tenderCode;
    }
    
    /**
     * Permite obtener el codido del tender de banco segun la configuracion
     * en el Data.xml
     * @param liderTenderCode codido del tender en el Lider
     * @return codido del tender en ASR configurado en el Data.xml
     */
    public int getTenderCode(int liderTenderCode)
    {
        int tenderCode = 0;
        TenderConvertion aux;
        for (int i = 0; i < tenderConvertionList.size(); ++i)
        {
            aux = (TenderConvertion) tenderConvertionList.get(i);
            if (aux.getLiderTenderCode() == liderTenderCode)
                return aux.getAsrTenderCode();
        }
        return tenderCode;
    }    
 
    /**
     * Permite obtener el codido del tender del Lider segun la configuracion
     * en el Data.xml
     * @return codido del tender en el Lider configurado en el Data.xml
     */
    public int getTenderCode(Tender tender)
    {
        int tenderCode = 0;
        TenderConvertion aux;
        for (int i = 0; i < tenderConvertionList.size(); ++i)
        {
            
            aux = (TenderConvertion) tenderConvertionList.get(i);
            if (aux.isAsrTender(tender))
                tenderCode = aux.getLiderTenderCode();                
        }
        return tenderCode;
    }
    
    /**
    * get lastest tender code used. 
    * @return lastest code entered.
    */
    public int getLastTenderCodeUsed()
    {
        if(RunTime.get().transaction.getTenders().size() > 0)
        {           
            return getTenderCode( RunTime.get().transaction.getTenders()
                                 .get(RunTime.get().transaction.getTenders().size() - 1));
        }                       
        return 0;
    }
    
    /**
     * Group is the Lider code divided by 10 with integer division, e.g. 57 gives 5.
     */
    public int getTenderGroupCode(Tender tender)
    {
        int tenderCode = 0;
        TenderConvertion aux;
        for (int i = 0; i < tenderConvertionList.size(); ++i)
        {
            
            aux = (TenderConvertion) tenderConvertionList.get(i);
            if (aux.isAsrTender(tender))
                tenderCode = aux.getLiderTenderCode() / 10;                
        }
        return tenderCode;
    }    
    
    /**
     * Permite obtener la configuracion para manejo manual de ofertas.
     *
     * @param tender Item con el tender.
     * @return configuracion manual de ofertas.
     */
    private boolean getManualSpecialPlanByTender(Item tender)
    {
        // Tenders not listed under ManualSpecialPlan are treated as not allowing manual offers.
        Boolean bool = ((Boolean) manualSpecialPlanByTender.get(new Integer(tender.tnd)));
        return bool == null ? false : bool.booleanValue();
    }

    /**
     * Permite obtener las ofertas manuales.
     *
     * @param tender Item con el tender seleccionado.
     * @return lista de ofertas manuales (puede ser un array sin elementos, nunca null).
     */
    public SpecialPlanPomotion[] getManualSpecialPlan(Item tender)
    {
        // A set removes duplicate promotions; the order of the returned array is not defined.
        HashSet result = new HashSet();

        Iterator it = DPMgr.getInstance().getSpecialPlanPromotions().values().iterator();
        while (it.hasNext())
        {
            SpecialPlanPomotion spp = (SpecialPlanPomotion) it.next();
            if (getManualSpecialPlanByTender(tender) && spp.isTenderInPromotion(tender))
                result.add(spp);
        }
        SpecialPlanPomotion[] array = new SpecialPlanPomotion[result.size()];
        Object[] objArray = result.toArray();
        for (int i = 0; i < array.length; i++)
            array[i] = (SpecialPlanPomotion) objArray[i];
        return array;
    }
	  
    public String getConfigNombreCuotaNormal()   
    {
    	return configNombreCuotaNormal;
    }
    

    /**
     * Set comes from POSConfigurations.toIntSet, so membership is checked with the tender number.
     */
    public boolean isTenderInControlRepetitionPresto(Item tender)
    {
        return configControlRepetitionPresto.contains(tender.getTnd());
    }

    /**
     * 
     * El error ControlRepetitionErrorMessage.
     * El mensaje de error es parte de la configuración.
     *  
     * @return String mensaje de error.
     */
    public String getErrorMessageControlRepetition()
    {
        return configErrorMessageControlRepetition;
    }
    
    /**
     * Mensaje configurado para tarjetas Presto.
     * 
     * @return String mensaje Presto.
     */
    public String getMessagePresto(){
    	
        return configMessageTarjetaPresto;
    }
}
