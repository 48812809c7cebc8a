// Replacement for the maker's library com.norsarel.cem.coupon: coupon service operation result bean

package com.norsarel.cem.coupon;

import java.io.Serializable;

public class OperationResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected int errorCode;
	protected String errorMessage;

	public int getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(int value)
	{
		this.errorCode = value;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String value)
	{
		this.errorMessage = value;
	}


}
