/*
 * Provides string transforms built around a keyed XOR. ReverseStr rebuilds a string through
 * StringsFunc, PlainText maps accented Latin characters to plain ASCII, and CriptoStr255
 * XOR-encodes a string with a key, reverses it and encodes it again. Each key character is
 * normalised with PlainText and turned into a value from 0 to 35 before the XOR.
 */
package net.norterel.restotablet.utils;

public class RestoUtils {
	
	/**
	 * Used by EncodeStr255 in place of an empty key.
	 */
	private static String PANTERA_KEY = "12371233144";
	
	public static String ReverseStr(String strCod) {
		String result = "";
		int a;
		
		// a runs from strCod.length() down to 1, appending what StringsFunc.substring gives for
		// each position; an empty string skips the loop and returns an empty result.
		a = strCod.length();
		
		while ((a) >= (1)) {
			result += (StringsFunc.substring(strCod, a,1));
			a--;
		}
		
		return result;
	}

	/* Converte caracteres acentuados para o seu caractere "sem acento"; */
	/* os demais fora do ASCII imprimível viram espaço (os de controle só se blankall == true) */
	private static String PlainText(String strin, boolean blankall) {
		String strReturn = strin;
		
		for (int i = 0; i <= strin.length()-1; i++) {
			// Only characters below space or above '~' are examined; printable ASCII passes
			// through. String.replace swaps every occurrence in strReturn at once, so later hits
			// on the same character change nothing. Example: 'é' is code 233, inside 232..235, so
			// every 'é' becomes 'e'.
			if ( (strin.charAt(i) < ' ' || ((strin.charAt(i) > '~')))) {
				if (strin.charAt(i) >= (char) 192 && strin.charAt(i) <= (char) 198) {
					strReturn = strReturn.replace(strin.charAt(i), 'A');
				} else if (strin.charAt(i) == (char) 199) {
					strReturn = strReturn.replace(strin.charAt(i), 'C');
				} else if (strin.charAt(i) >= (char) 200 && strin.charAt(i) <= (char) 203) {
					strReturn = strReturn.replace(strin.charAt(i), 'E');
				} else if (strin.charAt(i) >= (char) 204 && strin.charAt(i) <= (char) 207) {
					strReturn = strReturn.replace(strin.charAt(i), 'I');
				} else if (strin.charAt(i) == (char) 209) {
					strReturn = strReturn.replace(strin.charAt(i), 'N');
				} else if (strin.charAt(i) >= (char) 210 && strin.charAt(i) <= (char) 216) {
					strReturn = strReturn.replace(strin.charAt(i), 'O');
				} else if (strin.charAt(i) >= (char) 217 && strin.charAt(i) <= (char) 220) {
					strReturn = strReturn.replace(strin.charAt(i), 'U');
				} else if (strin.charAt(i) == (char) 221) {
					strReturn = strReturn.replace(strin.charAt(i), 'Y');
				} else if (strin.charAt(i) >= (char) 224 && strin.charAt(i) <= (char) 230) {
					strReturn = strReturn.replace(strin.charAt(i), 'a');	
				} else if (strin.charAt(i) == (char) 231) {
					strReturn = strReturn.replace(strin.charAt(i), 'c');			
				} else if (strin.charAt(i) >= (char) 232 && strin.charAt(i) <= (char) 235) {
					strReturn = strReturn.replace(strin.charAt(i), 'e');
				} else if (strin.charAt(i) >= (char) 236 && strin.charAt(i) <= (char) 239) {
					strReturn = strReturn.replace(strin.charAt(i), 'i');	
				} else if (strin.charAt(i) == (char) 241) {
					strReturn = strReturn.replace(strin.charAt(i), 'n');
				} else if (strin.charAt(i) >= (char) 242 && strin.charAt(i) <= (char) 246) {
					strReturn = strReturn.replace(strin.charAt(i), 'o');
				} else if (strin.charAt(i) >= (char) 249 && strin.charAt(i) <= (char) 252) {
					strReturn = strReturn.replace(strin.charAt(i), 'u');	
				} else if (strin.charAt(i) == (char) 253) {
					strReturn = strReturn.replace(strin.charAt(i), 'y');
				} else if (strin.charAt(i) == (char) 176) {
					strReturn = strReturn.replace(strin.charAt(i), 'o');
				} else if (strin.charAt(i) == (char) 170) {
					strReturn = strReturn.replace(strin.charAt(i), 'a');
				} else if (strin.charAt(i) == (char) 187) {
					strReturn = strReturn.replace(strin.charAt(i), '>');
				} else if (strin.charAt(i) == (char) 171) {
					strReturn = strReturn.replace(strin.charAt(i), '<');
				} else if (strin.charAt(i) > ' ' || blankall) {
					strReturn = strReturn.replace(strin.charAt(i), ' ');
				}
			}
		}
		return strReturn;
	} /* end PlainText */
	
	/**
	 * Retorna uma String criptografada com base em uma chave privada.
	 * Retorna uma String vazia caso a criptografia falhe.
	 * 
	 * @param origem
	 * @param chave
	 * @return String criptografada.
	 */
	private static String EncodeStr255(String origem, String chave) {
		String result = "";
		
		// A null key is not handled here, but chave.length() below then throws inside the try, so
		// the method returns an empty string.
		if ("".equals(chave)) {
			chave = PANTERA_KEY;
		}
		
		try {
			String token = "";
			int lpc, a;
			int b;
			byte c;

			lpc = chave.length();

			for (a = 0; a <= origem.length()-1; a++) {
				// The key position is (a+1) mod the key length: with a 4-character key, a =
				// 0,1,2,3 use key characters 1,2,3,0. The character is uppercased and
				// accent-stripped first, so 'é' counts as 'E'.
				b = PlainText(("" + chave.charAt(((a % lpc) + 1) % lpc))
				  .toUpperCase(), true).charAt(0);

				// Digits give 0 to 9 and letters A to Z give 10 to 35; 'C' gives 67-65+10 = 12.
				// Any other key character gives 0, leaving the source character unchanged.
				if ((b >= '0') && (b <= '9')) {
					c = (byte) (b - 48);
				} else if (b >= 'A' && b <= 'Z') {
					c = (byte) (b - 65 + 10);
				} else {
					c = 0;
				}

				// XOR do valor da chave com o byte do caractere de origem
				int x = c ^ (byte) origem.charAt(a);
				// A zero result, when the source byte equals the key value, aborts the whole
				// encoding; the catch then leaves result empty.
				if (x == 0) {
					throw new Exception("Caractere zero encontrado na criptografia.");
				}
				token = token + (char) x;
			}
			result = token;
		} catch (Exception spaceWasFound) {}
			
		return result;
	} /* end EncodeStr255 */
	
	public static String CriptoStr255(String old, String psw) {
		String result = "";
		// Encode, reverse, then encode again with the same key; if the first pass returns an empty
		// string, so does the second. Because of the reversal, the second pass pairs each
		// character with a different key position than the first.
		result = EncodeStr255(ReverseStr(EncodeStr255(old,psw)),psw);
		return result;
	} /* end CriptoStr255 */
}
