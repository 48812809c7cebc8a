/*
 * Searches PLUs through a gateway over TCP. configure must first handle the Connection element,
 * which sets host, port, debug and the TCP client. search then stores the callback and starts a
 * worker thread. The worker connects, builds a search transaction, sends it as XML and unmarshals
 * the reply. It reports through callback.found or callback.error and always ends with
 * callback.end. isBusy is true while the worker's thread reference is set.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.XmlParser;
import com.norsarel.asr.xml.gateway.core.ObjectFactory;
import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class SearchPluByGW implements ISearchPlu, IPOSConfigure {
    
    
    /**
     * Set on each search and read by the worker thread when it reports results.
     */
    private ISearchPlu.ICallback callback;
    /**
     * Non-null from send until the worker's finally block clears it; isBusy relies on this.
     */
    private Thread thread;
    
    public static final String dateFormat = "yyyyMMdd";
	public static final String timeFormat = "HHmmss";
	
	public final SimpleTcpProtocol client = new SimpleTcpProtocol();
	
	private final ObjectFactory factory;
	
	private String host;
	private int port;
	private boolean debug;
	
	public SearchPluByGW() throws JAXBException {
		this.factory = new ObjectFactory();
	}
	
    @Override
    public boolean isBusy() {
        return (thread != null);
    }

    @Override
    public void search(ISearchPlu.ICallback callback, int size, int offset, boolean additionalSearch, List<String> search, boolean firstRecord) {
        
        this.callback = callback;
        
        this.send(size, offset, additionalSearch, search, firstRecord);
    }

    @Override
    public void stop() {
        
    }
    
    /**
     * Builds a "search"/"plu" transaction with the given page and page size. The search words are
     * joined with single spaces (["red","apple"] gives "red apple", an empty list gives ""). They
     * go into the additional-text field or the text field depending on byAdditionalText. A
     * JAXBException is logged and null is returned.
     */
    private com.norsarel.asr.xml.gateway.core.Transaction create(int size, int offset, boolean byAdditionalText, List<String> search) {
        
            try {
                com.norsarel.asr.xml.gateway.core.Transaction trx = GwFactoryCore.createTransaction(factory, RunTime.get(), "search", "plu");
                
                trx.setPlu(factory.createTransactionTypePluType());
                trx.getPlu().setSearch(factory.createTransactionTypePluTypeSearchType());
                trx.getPlu().getSearch().setPage(offset);
                trx.getPlu().getSearch().setPageSize(size);
                
                String text = "";
                String sep = "";
                for (String string : search) {
                    text += sep + string;
                    sep = " ";
                }
                
                if (byAdditionalText) {
                    trx.getPlu().getSearch().setByAdditionalText(text);
                } else {
                    trx.getPlu().getSearch().setByText(text);
                }
                
                return trx;
                
            } catch (JAXBException e) {
            	Log.group(getClass()).info(e);
            }
            
            return null;
    }

    private void send(final int size, final int offset, final boolean additionalSearch, final List<String> search, final boolean selectFirstItem) {
        thread = new  Thread(new Runnable() {						

            @Override
            public void run() {
            	Thread.currentThread().setName("SearchPlu");
                try {
                    // A failed connect skips the request and reports an error.
                    if (client.connect(host, port) == true) {
                        com.norsarel.asr.xml.gateway.core.Transaction trx = create(size, offset, additionalSearch, search);
                        String msg = XmlParser.toString(com.norsarel.asr.xml.gateway.core.Transaction.class, trx);
                        
                        if (debug) {
                        	Log.group(getClass()).info("Send: " + msg);
                        }
                        
                        String response = client.send(msg);
                        if (debug) {
                        	Log.group(getClass()).info("Response: " + response);
                        }
                        
                        if (response != null) {
                            com.norsarel.asr.xml.gateway.core.Transaction r = (com.norsarel.asr.xml.gateway.core.Transaction) XmlParser.unmarshall(com.norsarel.asr.xml.gateway.core.Transaction.class, response, true);

                            // A reply with no PLU search response or with a nonzero response code
                            // produces neither found nor error; only the final end callback runs.
                            if (r.getPlu() != null && r.getPlu().getSearchResponse() != null) {
                                if (r.getPlu().getSearchResponse().getResponseCode() == 0) {
                                    
                                    // A null or empty item list is reported as found with no more
                                    // pages and an empty list.
                                    if (r.getPlu().getSearchResponse().getItem() != null && r.getPlu().getSearchResponse().getItem().size() != 0) {
                                        List<ISearchPlu.Plu> pluResponse = new ArrayList<ISearchPlu.Plu>();
                                        for (Object o : r.getPlu().getSearchResponse().getItem()) {
                                            com.norsarel.asr.xml.gateway.core.TransactionType.PluType.SearchResponseType.ItemType plu = (com.norsarel.asr.xml.gateway.core.TransactionType.PluType.SearchResponseType.ItemType)o;
                                            pluResponse.add(new ISearchPlu.Plu(plu.getEan(), plu.getDepartment(), plu.getFlag(), plu.getText(), plu.getAdditionalText(), plu.getPrice()));
                                        }
                                        // The gateway's more flag is passed through so the caller
                                        // can request the next page.
                                        callback.found(r.getPlu().getSearchResponse().isMore(), pluResponse);                                        
                                    } else {
                                        callback.found(false, new ArrayList<ISearchPlu.Plu>());
                                    }
                                }
                            }
                        } else {
                            // A null response counts as an error.
                            callback.error();
                        }
                    }else{
                        callback.error();
                    }
                    
                }catch (Exception e) {
                	Log.stackTrace(Level.ERROR, getClass(), e);
                    callback.error();
                } finally {
                    client.close();
                    callback.end(selectFirstItem);
                    thread = null;
                }
            }
        });
        
        thread.start();        
    }

    @Override
    public void configure(String name, Attributes attrs) {
    }

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
    	// Only the Connection element is handled. Every attribute is copied into options under its
    	// lowercased local name ("Host" becomes "host"). Defaults: port 0, debug false, encoding
    	// UTF-8, timeout 5000.
    	if(name.equals("Connection")) {
			Map<String, String> options = new HashMap<String, String>();
		
			for(int i = 0; i < attrs.getLength(); ++i) {
				options.put(attrs.getLocalName(i).toLowerCase(), attrs.getValue(i));
			}			
			
			host = attrs.getValue("Host");
			port = POSConfigurations.getIntegerAttribute(attrs, "Port", 0);
			debug = POSConfigurations.getBooleanAttribute(attrs, "Debug", false);
			
			String encoding = attrs.getValue("Encoding");
			if(encoding == null) encoding = "UTF-8";
			
			client.setDebug(debug);
			client.create("SearchPlu", options, encoding, POSConfigurations.getIntegerAttribute(attrs, "Timeout", 5000));
		}
	}

}
