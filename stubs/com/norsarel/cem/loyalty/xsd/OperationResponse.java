// Replacement for the maker's library com.norsarel.cem.loyalty: loyalty service operation result bean

package com.norsarel.cem.loyalty.xsd;

import java.io.Serializable;
import javax.xml.bind.JAXBElement;

public class OperationResponse implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Integer errorCode;
	protected JAXBElement<String> errorMessage;

	public Integer getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(Integer value)
	{
		this.errorCode = value;
	}

	public JAXBElement<String> getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(JAXBElement<String> value)
	{
		this.errorMessage = value;
	}


}
