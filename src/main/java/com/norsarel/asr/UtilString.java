/*
 * Strips a repeated character from one end of a string, with a main that prints sample results.
 */
package com.norsarel.asr;

public class UtilString
{
	public static String trim( String str, char ch, boolean left)
	{
		int len = str.length();
		int st =0;
    	int off =0;  		    			
    	char[] val = str.toCharArray();       

    	// trim("000012340",'0',true) gives "12340", and with left false, "000011110" gives
    	// "00001111". A string made only of ch becomes "", and the same instance is returned when
    	// nothing is removed.
    	if( left )
    		for(;st < len && val[off + st ] == ch; st++);
    	
    	if( !left )
    		for(;st < len && val[off + len -1] == ch; len--);

    	return (st > 0 || len < str.length()) ? str.substring( st,len ) : str;
	}
	
	
	public static void main(String[] args)
	{	
		System.out.println(trim("000011111",'0',true));
		System.out.println(trim("000012340",'0',true));
		System.out.println(trim("000011110",'0',false));
		
		System.out.println(trim("1100110",'0',true));
		System.out.println(trim("00000000000011001100",'0',true));
	}
	

}
