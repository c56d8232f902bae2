package backoffice;

/**
 * The app's password cipher (src/main/java/app/support/SimpleCipher.java), same algorithm, so the
 * stand-in reads what the app sends: XOR with the key, reverse, XOR again. It is its own inverse.
 * The key char is read at {@code (i % len + 1) % len}; a zero char gives "".
 */
final class SimpleCipher {

    private static final String DEFAULT_KEY = "DEFAULT_KEY";

    private SimpleCipher() {
    }

    static String encrypt(String value, String key) {
        return xorWithKey(new StringBuilder(xorWithKey(value, key)).reverse().toString(), key);
    }

    /** The same function: the cipher is an involution. */
    static String decrypt(String value, String key) {
        return encrypt(value, key);
    }

    private static String xorWithKey(String value, String key) {
        if ("".equals(key)) {
            key = DEFAULT_KEY;
        }
        StringBuilder result = new StringBuilder();
        try {
            for (int i = 0; i < value.length(); i++) {
                char c = fold(Character.toUpperCase(key.charAt((i % key.length() + 1) % key.length())));
                int k = c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'Z' ? c - 'A' + 10 : 0;
                int aux = k ^ (byte) value.charAt(i);
                if (aux == 0) {
                    throw new IllegalStateException("Caractere zero encontrado na criptografia.");
                }
                result.append((char) aux);
            }
        } catch (RuntimeException e) {
            return "";
        }
        return result.toString();
    }

    /** The app's accent stripping, for the one key char it is applied to. */
    private static char fold(char c) {
        if (c >= ' ' && c <= '~') return c;
        if (c >= 'À' && c <= 'Æ') return 'A';
        if (c == 'Ç') return 'C';
        if (c >= 'È' && c <= 'Ë') return 'E';
        if (c >= 'Ì' && c <= 'Ï') return 'I';
        if (c == 'Ñ') return 'N';
        if (c >= 'Ò' && c <= 'Ø') return 'O';
        if (c >= 'Ù' && c <= 'Ü') return 'U';
        if (c == 'Ý') return 'Y';
        if (c >= 'à' && c <= 'æ' || c == 'ª') return 'a';
        if (c == 'ç') return 'c';
        if (c >= 'è' && c <= 'ë') return 'e';
        if (c >= 'ì' && c <= 'ï') return 'i';
        if (c == 'ñ') return 'n';
        if (c >= 'ò' && c <= 'ö' || c == '°') return 'o';
        if (c >= 'ù' && c <= 'ü') return 'u';
        if (c == 'ý') return 'y';
        if (c == '»') return '>';
        if (c == '«') return '<';
        return ' ';
    }
}
