// Replacement for the maker's library com.norsarel.cem.coupon: coupon service coupon query result with attributes bean

package com.norsarel.cem.coupon;


public class CouponQueryWithAttributes extends OperationResponse
{
	private static final long serialVersionUID = 1L;

	protected String cpDescription;
	protected String startDate;
	protected String endDate;
	protected String attrList;

	public String getCpDescription()
	{
		return cpDescription;
	}

	public void setCpDescription(String value)
	{
		this.cpDescription = value;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String value)
	{
		this.startDate = value;
	}

	public String getEndDate()
	{
		return endDate;
	}

	public void setEndDate(String value)
	{
		this.endDate = value;
	}

	public String getAttrList()
	{
		return attrList;
	}

	public void setAttrList(String value)
	{
		this.attrList = value;
	}


}
