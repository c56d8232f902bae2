/*
 * Scrambles a string with a key in three steps: it XORs each character with a number taken from
 * the key, reverses the result, and XORs again. Each key character is upper-cased, stripped of
 * accents and mapped to a number from 0 to 35. Any failure, including a zero result character or a
 * null input, yields an empty string.
 */
package app.support;

public class SimpleCipher {

    private static String defaultKey = "DEFAULT_KEY";

    public static String encrypt(String valor, String chave) {
        // If this pass fails it returns an empty string, and the later steps carry that empty
        // string through.
        String aux = xorWithKey(valor, chave);
        aux = reverse(aux);
        aux = xorWithKey(aux, chave);
        return aux;
    }

    private static String xorWithKey(String valueToEncrypt, String key) {
        String result = "";
        int alpha, auxChar, i, codigo;
        char c;

        if ("".equals(key)) {
            key = defaultKey;
        }

        try {
            alpha = key.length();

            for (i = 0; i < valueToEncrypt.length(); i++) {
                // The key index is shifted by one. With key "AB" (length 2), i=0 uses index 1
                // ('B') and i=1 uses index 0 ('A').
                String auxString = stripAccents(("" + key.charAt((i % alpha + 1) % alpha)).toUpperCase(), true);
                c = auxString.charAt(0);
                auxChar = 0;
                codigo = (int) c;
                // Digits map to 0–9 and letters A–Z map to 10–35, so 'B' gives 11 and '7' gives 7.
                // Anything else, such as a space, gives 0 and leaves the value character
                // unchanged.
                if (codigo >= 48 && codigo <= 57) {
                    auxChar = (byte) (codigo - 48);
                } else if (codigo >= 65 && codigo <= 90) {
                    auxChar = (byte) ((codigo - 65) + 10);
                } else {
                    auxChar = 0;
                }
                // The value character is cast to byte, so only its low 8 bits take part. For
                // example, 'a' (97) with key number 11 gives 106, which is 'j'.
                auxChar = auxChar ^ (byte)valueToEncrypt.charAt(i);
                // A character whose low byte equals the key number gives zero, for example code 11
                // against 'B'. The exception sends the whole call to the catch, so the output is
                // empty.
                if (auxChar == 0) {
                    throw new Exception("Caractere zero encontrado na criptografia.");
                } else {
                    result += (char) auxChar;
                }
            }
        } catch (Exception err) {
            result = "";
        }
        return result;
    }

    public static String reverse(String valueToReverse) {
        String auxReverse = "";
        int i;
        // Walks from the last 1-based position down to 1 and appends one character each time. An
        // empty string gives an empty result.
        for (i = valueToReverse.length(); i >= 1; i--) {
            auxReverse += StringUtils.substring1Based(valueToReverse,i, 1);
        }
        return auxReverse;
    }

    /**
     * Replaces each character outside printable ASCII (space to '~') with a plain look-alike, and
     * String.replace swaps every occurrence of that character at once. Unmatched characters become
     * a space, except that characters at or below space are left as they are when considerarEspaco
     * is false.
     */
    private static String stripAccents(String text, boolean considerarEspaco)
    {
        char novoChar;
        for (int i = 0; i < text.length(); i++)
        {
            if (text.charAt(i) < ' ' || text.charAt(i) > '~')
            {
                if (text.charAt(i) >= 'À' && text.charAt(i) <= 'Æ')
                    novoChar = 'A';
                else if (text.charAt(i) == 'Ç')
                    novoChar = 'C';
                else if (text.charAt(i) >= 'È' && text.charAt(i) <= 'Ë')
                    novoChar = 'E';
                else if (text.charAt(i) >= 'Ì' && text.charAt(i) <= 'Ï')
                    novoChar = 'I';
                else if (text.charAt(i) == 'Ñ')
                    novoChar = 'N';
                else if (text.charAt(i) >= 'Ò' && text.charAt(i) <= 'Ø')
                    novoChar = 'O';
                else if (text.charAt(i) >= 'Ù' && text.charAt(i) <= 'Ü')
                    novoChar = 'U';
                else if (text.charAt(i) == 'Ý')
                    novoChar = 'Y';
                else if (text.charAt(i) >= 'à' && text.charAt(i) <= 'æ') {
                    text = text.replace(text.charAt(i), 'a');
                    continue;
                }
                else if (text.charAt(i) == 'ç')
                    novoChar = 'c';
                else if (text.charAt(i) >= 'è' && text.charAt(i) <= 'ë')
                    novoChar = 'e';
                else if (text.charAt(i) >= 'ì' && text.charAt(i) <= 'ï')
                    novoChar = 'i';
                else if (text.charAt(i) == 'ñ')
                    novoChar = 'n';
                else if (text.charAt(i) >= 'ò' && text.charAt(i) <= 'ö') {
                    text = text.replace(text.charAt(i), 'o');
                    continue;
                }
                else if (text.charAt(i) >= 'ù' && text.charAt(i) <= 'ü')
                    novoChar = 'u';
                else if (text.charAt(i) == 'ý')
                    novoChar = 'y';
                else if (text.charAt(i) == '°') {
                    text = text.replace(text.charAt(i), 'o');
                    continue;
                }
                else if (text.charAt(i) == 'ª') {
                    text = text.replace(text.charAt(i), 'a');
                    continue;
                }
                else if (text.charAt(i) == '»')
                    novoChar = '>';
                else if (text.charAt(i) == '«')
                    novoChar = '<';
                else if (text.charAt(i) <= ' ' && considerarEspaco == false)
                    continue;
                else
                    novoChar = ' ';

                text = text.replace(text.charAt(i), novoChar);
            }
        }
        return text;
    }

}
