// Replacement for the maker's library com.norsarel.cem.coupon: coupon service coupon status result bean

package com.norsarel.cem.coupon;


public class CouponStatusQueryResponse extends OperationResponse
{
	private static final long serialVersionUID = 1L;

	protected String cpDescription;
	protected String startDate;
	protected String endDate;
	protected String status;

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

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String value)
	{
		this.status = value;
	}


}
