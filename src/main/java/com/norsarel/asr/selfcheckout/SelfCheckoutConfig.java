/*
 * Holds self-checkout settings filled in by configure, which receives each configuration element's
 * name, attributes and text. Names are compared ignoring case, and unrecognised names are ignored.
 */
package com.norsarel.asr.selfcheckout;

import com.norsarel.asr.DataNeededHelper;
import com.norsarel.asr.FastLaneConfig;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.POSConfigurations;
import com.norsarel.asr.annotation.POSConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

public class SelfCheckoutConfig implements IPOSConfigure {

    @POSConfig
    public String configVoidErrorMessage = "";

    @POSConfig
    public String configDPDiscountMessage = "";


    @POSConfig
    public String configChangeItemQuantityErrorMessage = "";

    @POSConfig
    public String configChangeItemPriceErrorMessage = "";

    @POSConfig
    public int configCouponStartIndex = 1000;

    @POSConfig
    public boolean configStartTransactionWithRequest = false;

    public boolean configRequiredTotalKeyToFinalized = true;

    public String configRejectedTransitionToTenderMsg = "";

    /**
     * Transaction ids for which item-exception reports to FastLane are suppressed. Each
     * DoNotSendItemException element replaces the whole set rather than adding to it.
     */
    public Set<String> configDoNotSendItemException = new HashSet<>();

    public DataNeededHelper dataNeededHelper;
    /**
     * Tender keys parsed by FastLaneConfig.parseKeys, keyed by the element's Type attribute. A
     * repeated Type overwrites the earlier entry.
     */
    public Map<String, List<Integer>> tenderMap = new HashMap<>();

    @Override
    public void configure(final String name, final Attributes attrs, final String elementValue) {
        if (name.equalsIgnoreCase("DataNeededJsonFile")) {
            try {
                // If construction throws, the stack trace is printed and dataNeededHelper keeps
                // its previous value, which is null until a helper loads.
                dataNeededHelper = new DataNeededHelper(elementValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (name.equalsIgnoreCase("DoNotSendItemException")) {
            configDoNotSendItemException = POSConfigurations.toStringSet(elementValue);
        } else if (name.equalsIgnoreCase("TenderKeys")) {
            String tenderName = attrs.getValue("Type");
            tenderMap.put(tenderName, FastLaneConfig.parseKeys(elementValue));
        } else if (name.equalsIgnoreCase("RequiredTotalKeyToFinalized")) {
            // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text,
            // including an empty string, sets false.
            configRequiredTotalKeyToFinalized = Boolean.parseBoolean(elementValue);
        } else if (name.equalsIgnoreCase("RejectedTransitionToTenderMsg")) {
            configRejectedTransitionToTenderMsg = elementValue;
        }
    }

    @Override
    public void configure(String name, Attributes attrs) {

    }
}
