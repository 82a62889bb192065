/*
 * Base for social network API clients: subclasses supply the result parsers and the server
 * signature check, while this class holds shared HTTP and string helpers. textFromUrl and
 * getPostResponse return raw response text, including a server's error body. The other helpers
 * work on the strings these calls send and receive: splitting query strings into sorted maps,
 * UTF-8 percent-encoding, MD5 hex digests and turning JSON into nested maps. The static BitSet,
 * filled once at class load, decides which characters encode leaves unescaped.
 */
package org.selmemex.socialnet;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONDynaBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.selmemex.util.PropertiesUtils;
import org.selmemex.util.ThrowableWriter;

/*
 * API facade provide unification of calling methods of different socialnetworks
 */
public abstract class AbstractAPIFacade
{
	/**
	 * Equals 32; encode subtracts it to upper-case the hex letters a to f.
	 */
	static final int caseDiff = ('a' - 'A');
	/**
	 * Characters set here skip UTF-8 byte escaping in encode; space and '=' are set only so encode
	 * can write them as %20 and %3D.
	 */
	static BitSet dontNeedEncoding = new BitSet(256);

	static {
		// unreserved => -_.!~*'()
		// reserved => ;/?:@&=+$, 
		for (int i = 'a'; i <= 'z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (int i = 'A'; i <= 'Z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (int i = '0'; i <= '9'; i++) {
			dontNeedEncoding.set(i);
		}
		dontNeedEncoding.set(' '); // encoding a space to %20 is done
									// in the encode() method
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
		dontNeedEncoding.set('=');
		
	}
	static public List<JSONObject> jsonArray2List(JSONArray array) {
		List<JSONDynaBean> dynaBeanList = JSONArray.toList(array);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for(JSONDynaBean dynaBean: dynaBeanList) {
			JSONObject object = new JSONObject(dynaBean);
			list.add(object);
		}
		return list;
	}
	
	private Log log = LogFactory.getLog(AbstractAPIFacade.class);
	
	public abstract boolean checkServerSignature(Object o);
	
	protected Properties getProperties(Class<?> clazz, String fileName) 
	{
		return PropertiesUtils.fromResource(clazz, fileName);
	}
	
	/**
	 * Reads the body char by char in the given charset and returns it trimmed; any failure other
	 * than opening the input stream is printed and rethrown as RuntimeException.
	 */
	protected String textFromUrl(String request, String encoding) {
		StringBuffer response = new StringBuffer();
		try {
			HttpURLConnection uc = (HttpURLConnection) (new URL(request)).openConnection();
			uc.setDoInput(true);
			
			InputStream is;
			try {
				is = uc.getInputStream();
			}
			// if 404 then FileNotFoundException and error text
			catch (IOException e) {
				log.info("in textFromUrl: " + e.getMessage());
				is = uc.getErrorStream();
			}
			
			BufferedReader bis = new BufferedReader(new InputStreamReader(is, encoding));

			while (true) {
				int c = bis.read();
				if (c == -1)
					break;
				response.append((char) c);
			}

			try {
				bis.close();
			} catch (Exception ignore) {
			}
		} catch (Exception e) {
			System.out.println("in textFromUrl: " + new ThrowableWriter(e)); 
			throw new RuntimeException("in textFromUrl:" + e.getMessage());
		}
		return response.toString().trim();
	}

	protected abstract JSONObject getPOSTResult(String getRequest) throws APIErrorException ;
	
	protected abstract JSONObject getGETResult(String getRequest) throws APIErrorException ;
	
	protected String getPostResponse(String url, String encoding) 
	{
		String[] parts = getParts(url, "?");
		if (parts.length != 2) {
			throw new RuntimeException("in getPostResponse: parts.length != 2");
		}
		String s = parts[0];
		String data = parts[1];
		return getPostResponse(s, data, encoding);
	}

	/**
	 * Returns the untrimmed response, or the literal "error" after logging when connecting,
	 * writing or reading fails.
	 */
	protected String getPostResponse(String url, String data, String encoding) 
	{
		StringBuffer response = new StringBuffer();
		HttpURLConnection uc;
		BufferedReader bis;
		try {
			uc = (HttpURLConnection) (new URL(url)).openConnection();
			uc.setAllowUserInteraction(true);
			// This static setter changes the default for every URLConnection created afterwards in
			// the JVM.
			URLConnection.setDefaultAllowUserInteraction(true);
			uc.setDoOutput(true);

			PrintWriter out = new PrintWriter(uc.getOutputStream());
			out.print(data);
			out.close();

			// A status that makes getInputStream throw falls back to the error stream, so the
			// server's error text is returned like a normal response; with no error text, "error".
			try {
				bis = new BufferedReader(new InputStreamReader(uc
						.getInputStream(), encoding));
			} catch (IOException e) {
				if (uc.getErrorStream() == null) throw e;
				bis = new BufferedReader(new InputStreamReader(uc
						.getErrorStream(), encoding));
			}
		} catch (IOException ioe) {
			log.error("error getpostresponse openConnection: "
					+ ioe.toString() + "\nrequest: " + url + "\ndata=" + data);
			return "error";
		}

		try {
			while (true) {
				int c = bis.read();
				if (c == -1)
					break;
				response.append((char) c);
			}
			bis.close();
		} catch (IOException ioe) {
			log
					.error("in getPostResponse: read char: " + ioe.toString()
							+ "\nresponse: " + response.toString()
							+ "\nrequest: " + url);
			return "error";
		}
		return response.toString();
	}

	/**
	 * Splits on each delim, dropping one leading and one trailing delimiter and empty pieces, so
	 * "a&&b" gives ["a","b"]. Null input gives null, "" an empty array, no match the string alone,
	 * and an empty delim single characters.
	 */
	public static String[] getParts(String raw, String delim) 
	{
		if ((raw == null) || (delim == null))
			return null;

		if (raw.equals(""))
			return new String[0];

		if (raw.indexOf(delim) < 0)
			return new String[] { raw };

		int rl = raw.length();
		if (rl == 0)
			return new String[0];

		if (delim.length() == 0) {
			String[] ret = new String[rl];
			for (int i = 0; i < rl; i++) {
				ret[i] = new String(new char[] { raw.charAt(i) });
			}
			return ret;
		}

		ArrayList<String> list = new ArrayList<String>();
		int dl = delim.length();

		int contentBegin = 0;
		int contentEnd = 0;

		if (raw.startsWith(delim)) {
			raw = raw.substring(dl);
		}
		if (raw.endsWith(delim)) {
			raw = raw.substring(0, rl - dl);
		}
		if (!(raw.indexOf(delim, 0) < 0)) {
			while (true) {
				// For "a=b=c" with "=", matches at 1 and 3 add "a" and "b", then the tail after
				// index 3 adds "c".
				int delimBegin = raw.indexOf(delim, contentEnd + 1);
				if (delimBegin < 0) {
					String c = raw.substring(contentEnd + dl);
					if ((c != null) && (c.length() > 0)) {
						list.add(c);
					}
					int ls = list.size();
					if (ls > 0) {
						String[] ret = new String[ls];
						for (int i = 0; i < ls; i++) {
							ret[i] = list.get(i);
						}
						return ret;
					} else {
						return new String[] { "" };
					}
				}

				contentEnd = delimBegin;

				if ((contentEnd - contentBegin) > 0) {
					String c = raw.substring(contentBegin, contentEnd);
					list.add(c);
				}

				contentBegin = contentEnd + dl;
			}
		} else {
			return new String[] { raw };
		}
	}

	public static String getHexDigest(String string) 
	{
		// Hashes the bytes of the platform default encoding; null gives null.
		return (string == null) ? (null) : (getHexDigest(string.getBytes()));
	}

	public static String getHexDigest(byte[] bytes) 
	{
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.reset();
			algorithm.update(bytes);
			byte[] messageDigest = algorithm.digest();
			StringBuffer hexString = new StringBuffer();
			for (byte b : messageDigest) {
				// toHexString sign-extends negative bytes, so (byte)0x9c gives "ffffff9c" and the
				// last two characters are kept; the "00" prefix turns 0x5 into "05".
				String hex = "00" + Integer.toHexString(b);
				hexString.append(hex.substring(hex.length() - 2));
			}
			String hex = hexString.toString();
			if (hex.length() != 32) {
				throw new RuntimeException("getHexDigest: hexDigest.length() != 32 (" + hex.length() + ")");
			}
			return hex;
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("getHexDigest: NoSuchAlgorithmException");
		}
	}

	protected abstract String[] getStringArrayResult(String request) throws APIErrorException;
	
	protected abstract int getCountResult(String count_users) throws APIErrorException;
	
	/**
	 * Returns a TreeMap, so names come out sorted and a repeated name keeps its last value. Text
	 * with no '&' is URL-decoded first, so "a%3D1%26b%3D2" gives a=1 and b=2. Extra '=' are
	 * rejoined, so "x=b=c" maps x to "b=c", and "x" or "x=" map x to "".
	 */
	protected TreeMap<String,String> queryString2map(String request)  
	{
		String delim = "&";
		String delim2 = "=";

		TreeMap<String,String> map = new TreeMap<String,String>();

		if (request != null) {
			String[] params = AbstractAPIFacade.getParts(request.indexOf(delim) == -1 ? decode(request) : request, delim);
			int pl = params.length;
			for (int p = 0; p < pl; p++) {
				String[] pv = AbstractAPIFacade.getParts(params[p], delim2);
				if (pv.length == 1) {
					map.put(pv[0].trim(), "");
				}
				if (pv.length == 2) {
					map.put(pv[0].trim(), pv[1].trim());
				}
				if (pv.length > 2) {
					map.put(pv[0].trim(), getList(pv, delim2, 1, pv.length));
				}
			}
		}
		return map;
	}

	public static String nz(String s)
	{
		// Maps null and the text "null" to "", otherwise trims.
		return  (s == null) ? "" : (s.equals("null")) ? "" : s.trim();
	}

	/**
	 * Joins rs[begin] to rs[end-1], each passed through nz, then cuts the trailing delimeter; an
	 * empty range gives "".
	 */
	public String getList(String rs[], String delimeter, int begin, int end) 
	{
		if (rs == null) {
			log.debug("Util: getlist from String[]: rs==null");
			return "";
		}
		StringBuffer ret = new StringBuffer("");
		for (int i = begin; i < end; i++) {
			ret.append(nz(rs[i]));
			ret.append(delimeter);
		}
		if (ret.length() > 0) {
			ret.setLength(ret.length() - delimeter.length());
		}
		return ret.toString();
	}

	/**
	 * Null and "" come back unchanged; other text is trimmed and URL-decoded as UTF-8, so '+'
	 * becomes a space, and if decoding throws the trimmed text is returned.
	 */
	static protected String decode(String s) 
	{
		try {
			if (s == null) {
				s = null;
			} else if (s.equals("")) {
			} else {
				s = s.trim();
				s = URLDecoder.decode(s, "UTF-8");
			}
		} catch (Exception ignore) {
		};

		return s;
	}
	
	/**
	 * Tries each key as array, then object, then string, using the JSONException from each failed
	 * typed getter to fall through.
	 */
	protected Map json2map(JSONObject jsonObject) 
	{
		Map<String,Object> map = new TreeMap<String,Object>();
		Iterator it = jsonObject.keys();
		while(it.hasNext()) {
			String fieldName = (String)it.next();
			try {
				JSONArray ja = jsonObject.getJSONArray(fieldName);
				int jal = ja.length();
				// maps and os share one array; os switches to the String array only when no
				// element was an object, so in a mixed array string elements leave null Map slots.
				Map[] maps = new Map[jal]; Object[] os = maps;
				String[] stringsArray = new String[jal];
				boolean isMapsArray = false; 
				for(int i=0; i< jal; i++) {
					try {
						JSONObject jo = ja.getJSONObject(i);
						maps[i] = json2map(jo);
						isMapsArray = true;
					} 
					catch(JSONException e) {
						stringsArray[i] = ja.getString(i);
					}
				}
				if (!isMapsArray) {
					os = stringsArray;
				}
				map.put(fieldName, os);
				continue;
			} 
			catch(JSONException e) {}
			try {
				JSONObject jsonObject2 = jsonObject.getJSONObject(fieldName);
				map.put(fieldName, json2map(jsonObject2));
			}
			catch(JSONException e) {
				String value = jsonObject.getString(fieldName);
				map.put(fieldName, value);
			}
		}
		return map;
	}
	
	/**
	 * Whitespace-only text passes; only null and "" throw.
	 */
	protected static void checkForNullOrEmpty(String param) {
		if (param == null) {
			throw new RuntimeException("param == null !");
		}
		if (param.equals("")) {
			throw new RuntimeException("param is empty !");
		}
	}
	
	protected static boolean isEncoded(String s) 
	{
		// Also true when decoding only trims surrounding whitespace or turns '+' into a space.
		return !decode(s).equals(s);
	}
	
	/**
	 * Letters, digits and - _ . * pass through; any other char is written as UTF-8 and each byte
	 * emitted as upper-case %XX, so 'é' gives "%C3%A9". Null gives null.
	 */
	static public String encode(Object o) 
	{
		if (o == null) {
			return null;
		}
		String s = o.toString();
		int maxBytesPerChar = 10;
		StringBuffer out = new StringBuffer(s.length());
		ByteArrayOutputStream buf = new ByteArrayOutputStream(maxBytesPerChar);
		OutputStreamWriter writer;
		try {
			writer = new OutputStreamWriter(buf, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("encode: uee=" + uee.toString());
		}

		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i);
			if (dontNeedEncoding.get(c)) {
				if (c == ' ') {
					out.append("%20");
				} else if (c == '=') {
					out.append("%3D"); 
				} else {
					out.append((char) c);
				}
			} else {
				try {
					writer.write(c);
					writer.flush();
				} catch (IOException e) {
					// A char the writer rejects is dropped, and clearing the buffer keeps its
					// bytes out of the next char's escape.
					buf.reset();
					continue;
				}
				byte[] bytes = buf.toByteArray();
				for (int j = 0; j < bytes.length; j++) {
					out.append('%');
					char ch = Character.forDigit((bytes[j] >> 4) & 0xF, 16);
					// converting to use uppercase letter as part of
					// the hex value if ch is a letter.
					if (Character.isLetter(ch)) {
						ch -= caseDiff;
					}
					out.append(ch);
					ch = Character.forDigit(bytes[j] & 0xF, 16);
					if (Character.isLetter(ch)) {
						ch -= caseDiff;
					}
					out.append(ch);
				}
				buf.reset();
			}
		}
		return out.toString();
	}
	
}
