/*
 * Supplies default fiscal layout text: empty header, trailer and item lines, the current item's
 * own name, tender names unchanged, and tax values read from the current item.
 */
package com.norsarel.asr;

import java.util.Map;

public class FiscalLayoutStub implements IFiscalLayout
{
    public void init( final Map aParams )
    {
    }

	public String getHeaderLines( final int aDocumentType, final RunTime aRunTime )
	{
		return "";
	}

	public String getItemName( final RunTime aRunTime )
	{
		return aRunTime.getItem().getText();
	}

	public String getPostLine( final int aItemInd, final RunTime aRunTime )
	{
		return "";
	}

	public String getPreLine( final int aItemInd, final RunTime aRunTime )
	{
		return "";
	}

	public String getTenderName( final String aNameX, final RunTime aRunTime )
	{
		return aNameX;
	}

	public String getTrailerLines( final int aDocumentType, final RunTime aRunTime )
	{
		return "";
	}

    public int getVatRate( final RunTime aRunTime )
    {
        // The rate from the Struc.vat entry selected by the item's vat index is scaled by 10, so
        // 21 becomes 210.
        return Struc.vat[ aRunTime.getItem().vat ].rate * 10;
    }
    
    public int getInternalTax( final RunTime aRunTime )
    {
        return (int)aRunTime.getItem().getInternalTax();
    }
    
    public String getInternalTaxName( final RunTime aRunTime )
    {
        return "";
    }
}
