package com.norsarel.asr;

/*
 * Facilita el caculo del digito verificador para códego de barras
 * 
 */
public class CodeBarHelper{
	
	public static class EAN13{
		
		/*
		 * Obtiene el digito verificador para códigos de barras EAN13 (12 digitos)		 
		 */
		public static int getVerifierDigit(String key){
			if(key == null) return 0;
			
			final String CV_MASK = "313131313131313131313131313131313131313"; /* Verification mask   */
			key=key.trim();
			// Weights digits with 3/1 from the right end of the mask; the check digit is (10 - sum
			// mod 10) mod 10, so a sum of 40 gives 0.
			return (10-FmtIo.cdgCheck(key,
					CV_MASK.substring(CV_MASK.length()-key.length(), CV_MASK.length()),
					10))%10;			
		}
		
		/*
		 * Si recibe un código de barra de 12 digitos, le agrega el digito verificador y lo devuelve.
		 * Si recive algún otro valor, lo devuelve sin modificación.
		 */
		public static String getCodeWithVerifierDigit(String key){
			if(key != null && key.length() == 12){
				return key + getVerifierDigit(key);
			}
			return key;
		}
		
		/*
		 * Devuelve true si key tiene 13 caracteres.
		 */
		public static boolean isValid(String key){
			// Despite its name, this compares the full 13 characters plus a check digit, which is
			// 14 characters, so it can never match and returns false for every key.
			if (key.length() != 13){
				return false;
			}
			String temp = key.substring(0,13);
			return getCodeWithVerifierDigit(temp).equalsIgnoreCase(key);
		}
		
		/*
		 * Devuelve true si key tiene 13 digitos y el último es el
		 * digito verificador válido de los 12 primeros.
		 */
		public static boolean isValidEAN(String key){
			if (key.length() != 13){
				return false;
			}
			// Checks the first 12 digits with a recomputed check digit against the whole
			// 13-character key.
			String temp = key.substring(0,12);
			return getCodeWithVerifierDigit(temp).equalsIgnoreCase(key);
		}
	}
}
