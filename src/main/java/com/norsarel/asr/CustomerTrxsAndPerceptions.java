/*
 * Serializable pair of a transaction detail string and a perception detail string; the constructor
 * sets both, setters can replace them, and neither is checked for null.
 */
package com.norsarel.asr;

import java.io.Serializable;

class CustomerTrxsAndPerceptions implements Serializable{

	private String trxDetail;
	private String perceptionDetail;
	
	public CustomerTrxsAndPerceptions(String trxDetail,String perceptionDetail){
		this.trxDetail = trxDetail;
		this.perceptionDetail = perceptionDetail;		
	}
	
	public String getTrxDetail() {
		return trxDetail;
	}
	public void setTrxDetail(String trxDetail) {
		this.trxDetail = trxDetail;
	}
	public String getPerceptionDetail() {
		return perceptionDetail;
	}
	public void setPerceptionDetail(String perceptionDetail) {
		this.perceptionDetail = perceptionDetail;
	}
}
