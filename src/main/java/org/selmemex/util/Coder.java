/*
 * Static string helpers for web text: repeated URL decoding, encoding through Unicoder, numeric
 * HTML references for non-ASCII characters, line-break conversion, and a SHA digest. encode passes
 * its output through is00 and fix00, which strip trailing "%00" or "%0A" fragments. The decode
 * variants apply URLDecoder once, twice, three times, or until the text stops changing.
 */
package org.selmemex.util;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Coder {
    static int diff = 848;

    /**
     * Each character above 127 (a surrogate pair counts as one) is encoded on its own; ASCII
     * characters are copied unchanged.
     */
    public static String encodeOver127(String pageText) {
            StringBuffer content = new StringBuffer(pageText);
            StringBuffer encodedContent = new StringBuffer();
            String letter;
            for (int i = 0; i < content.length(); i++) {
                // letter holds one code point, either a single char or a surrogate pair; after a
                // pair is encoded, the loop skips its second char.
                letter = content.substring(i, content.offsetByCodePoints(i, 1));
                if (content.charAt(i) > 127) {
                    encodedContent.append(encode(letter));
                    i += letter.length() - 1;
                } else {
                    encodedContent.append(letter);
                }
            }
            return encodedContent.toString();
    }

    /**
     * Non-ASCII characters become numeric references of their code points, e.g. 'é' (233) becomes
     * "&#233;".
     */
    public static String convertToHtml(String string) {
		StringBuffer c = new StringBuffer("");
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) > 127) {
				int codePoint = string.codePointAt(i);
				c.append("&#" + codePoint + ";");
				i += Character.charCount(codePoint) - 1;
			} else {
				c.append(string.charAt(i));
			}
		}
		return c.toString();
	}

    /**
     * Hashes the default-charset bytes, then encodes the raw hash bytes read back as ISO-8859-1
     * text, one character per byte.
     * Returns null if SHA is unavailable.
     */
    public static String getDigest(String s) {
        String s1 = null;
        byte hash[];
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA");
            hash = sha.digest(s.getBytes());

        } catch (NoSuchAlgorithmException e) {
            return s1;
        }
        s1 = encode(new String(hash, StandardCharsets.ISO_8859_1));
        return s1;
    }

    /**
     * Appends decimal char codes with no separator, e.g. "AB" gives "6566".
     */
    public static String encode_s(String s) {
        String ret = "";
        for (int i = 0; i < s.length(); i++) {
            ret += (int) s.charAt(i);
        }
        return ret;
    }

    public static void p(String s) {
        print(s);
    }

    public static void print(String s) {
        System.out.println(s);
    }


//	Turns line breaks outside tags into <br> and optionally escapes html tags
public static String clearhtml(String s, boolean filtertags) {
    String ret;
    if (s == null) {
        ret = "";
    } else {
        int sl = s.length();
        if (sl == 0)
            ret = "";
        else {
            // canreplace is false from a '<' to the next '>', so CR and LF inside a tag become
            // spaces. Outside a tag, CR becomes "<b" and LF becomes "r>", so a CRLF pair yields
            // "<br>" while a lone LF yields "r>".
            boolean canreplace = true;
            ret = "";
            for (int i = 0; i < sl; i++) {
                if (s.charAt(i) == '<')
                    canreplace = false;
                if (s.charAt(i) == '>')
                    canreplace = true;
                ret += filterchar(s.charAt(i), filtertags, canreplace);
            }

        }
    }
    return ret;
}

    /**
     * When filtertags is set, '<' and '>' become entities, but clearhtml has already toggled
     * canreplace on the raw character before this call.
     */
    public static String filterchar(char ch, boolean filtertags, boolean canreplace) {
        String s;
        int c = ch;
        if (c == 13)
            s = canreplace ? "<b" : " ";
        else if (c == 10)
            s = canreplace ? "r>" : " ";
        else {
            if (filtertags) {
                if (c == 60)
                    return "&lt;";
                if (c == 62)
                    return "&gt;";
            }
            s = "" + ch;
        }
        return s;
    }

    public static String encode3(String s) {
        return encode(encode(encode(s)));
    }


    /**
     * Null maps to null. If the Unicoder output ends in a partial or complete "%00" or "%0A"
     * fragment, fix00 strips it.
     */
    public static String encode(String s) {
        String enc;
        if (s == null) {
            enc = null;
        } else {
            enc = Unicoder.encode(s);
            if (is00(enc)) enc = fix00(enc);
        }
        return enc;
    }

    /**
     * True when the text after the last '%' is a prefix of "2500" or "250A", including the empty
     * text after a trailing '%', e.g. "x%25" is true and "x%41" is false.
     */
    public static boolean is2500(String s) {
        boolean z = false;
        int lastpercent = s.lastIndexOf("%");
        if (lastpercent >= 0) {
            int sl = s.length();
            String end = s.substring(lastpercent + 1, sl);
            String s2500 = "2500";
            String s250A = "250A";
            if (s2500.startsWith(end) || s250A.startsWith(end)) z = true;
        }
        return z;
    }

    public static String fix2500(String s) {
        int sl = s.length();
        int lastpercent = s.lastIndexOf("%");
        if (lastpercent >= 0) {
            // Fewer than four characters after the last '%' are cut off, e.g. "ab%25" becomes
            // "ab"; complete trailing "%2500" or "%250A" runs then go to trim2500.
            if (sl - lastpercent < 5) s = s.substring(0, lastpercent);
            if (s.endsWith("%2500") || s.endsWith("%250A")) s = trim2500(s);
        }
        return s;
    }

    /**
     * Removes every "%2500" in the string and "%250A" at its end, scanning from the end.
     */
    public static String trim2500(String s) {
        StringBuffer sb = new StringBuffer(s);
        int i = sb.length();
        while (i >= 5) {
            if ((sb.charAt(i - 1) == '0' || (sb.charAt(i - 1) == 'A' && i == sb.length()))
                    && sb.charAt(i - 2) == '0' && sb.charAt(i - 3) == '5'
                    && sb.charAt(i - 4) == '2' && sb.charAt(i - 5) == '%') {
                sb.replace(i - 5, i, "");
                i -= 5;
            } else {
                i--;
            }
        }
        return sb.toString();
    }

    /**
     * Same test as is2500 for "00" and "0A", e.g. "a%0" and "a%" are true.
     */
    public static boolean is00(String s) {
        boolean z = false;
        int lastpercent = s.lastIndexOf("%");
        if (lastpercent >= 0) {
            int sl = s.length();
            String end = s.substring(lastpercent + 1, sl);
            String s00 = "00";
            String s0A = "0A";
            if (s00.startsWith(end) || s0A.startsWith(end)) z = true;
        }
        return z;
    }

    public static String fix00(String s) {
        int sl = s.length();
        int lastpercent = s.lastIndexOf("%");
        if (lastpercent >= 0) {
            // "ab%0" becomes "ab"; "ab%00" keeps its two characters after '%' here and is then
            // cleaned by trim00.
            if (sl - lastpercent < 3) s = s.substring(0, lastpercent);
            if (s.endsWith("%00") || s.endsWith("%0A")) s = trim00(s);
        }
        return s;
    }

    /**
     * Removes every "%00" anywhere in the string and "%0A" at its end, e.g. "a%00b%00" gives "ab".
     */
    public static String trim00(String s) {
        StringBuffer sb = new StringBuffer(s);
        int i = sb.length();
        while (i >= 3) {
            if ((sb.charAt(i - 1) == '0' || (sb.charAt(i - 1) == 'A' && i == sb.length()))
                    && sb.charAt(i - 2) == '0' && sb.charAt(i - 3) == '%') {
                sb.replace(i - 3, i, "");
                i -= 3;
            } else {
                i--;
            }
        }
        return sb.toString();
    }

    public static String decode3(String s) {
        return decode(decode2(s));
    }

    public static String decode2(String s) {
        return decode(decode(s));
    }

    /**
     * Decodes until isEncoded reports no further change, e.g. "%2541" becomes "%41" and then "A".
     */
    public static String decodeAll(String s) {
        String decoded = decode(s);
        if (Coder.isEncoded(decoded)) decoded = decodeAll(decoded);
        return decoded;
    }

    /**
     * Non-empty input is trimmed before decoding, and any decoding exception is swallowed, so
     * malformed input such as "%zz" comes back trimmed but otherwise unchanged.
     */
    public static String decode(String s) {
        if (s == null) {
            s = null;
        } else {
            try {
                if (!s.equals("")) {
                    s = s.trim();
                    s = URLDecoder.decode(s, "UTF-8");
                }
            } catch (Exception e) {
            }
        }
        return s;
    }

    public static boolean isEncoded(String s) {
        // True whenever decode changes the text; because decode trims, " a" also counts as
        // encoded.
        return (s == null ? false : (!Coder.decode(s).equals(s)));
    }

}
