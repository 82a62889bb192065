/*
 * Static helpers around json-lib objects and Gson. They turn arrays into lists of objects, beans,
 * ids or strings; parse numbers leniently to 0; and enforce required parameters by throwing
 * RuntimeException. fromQueryString builds on getParts and getList to parse query strings, and the
 * format methods render JSON text as indented text or nested HTML lists. Extending TestCase lets
 * JUnit run testFromQueryString, and a single shared Gson instance serves both toBean and toJson.
 */
package net.sf.json.util;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JsonUtil extends TestCase { 
  // Logger
  protected static Log log = LogFactory.getLog(JsonUtil.class);

  private static transient Gson gson = new Gson();

  public static List<Long> jsonArray2IdsList(JSONArray jsonArray) {
    List<JSONObject> ListOfObject = jsonArray2List(jsonArray);
    return jsonList2IdsList(ListOfObject);
  }
  /**
   * Null or unparsable text gives 0. The text is not trimmed here, unlike pl, so " 5" gives 0
   * while pl(" 5") gives 5.
   */
  public static int pi(String stringInt){
    if(stringInt == null)
        return 0;
    int ret = 0;
    try {
      ret = Integer.parseInt(stringInt);
    } catch (Exception e) {}
    return ret;
  }
  public static long pl(String stringLong){
    if(stringLong == null)
        return 0;
    stringLong = stringLong.trim();
    long ret = 0;
    try {
      ret = Long.parseLong(stringLong);
    } catch (Exception e) {}
    return ret;
  }
  public static double pd(String stringDouble){
    if(stringDouble == null)
        return 0;
    double ret = 0;
    try {
      ret = Double.parseDouble(stringDouble);
    } catch (Exception e) {}
    return ret;
  }

  /**
   * Each element is cast to JSONDynaBean and wrapped in a new JSONObject. Unlike jsonArray2List, a
   * null array is not mapped to an empty list.
   */
  public static List<JSONObject> jsonArray2ListUnchecked(JSONArray jsonArray) {
    List<JSONDynaBean> ListOfDynaBean = (List<JSONDynaBean>) JSONArray.toList(jsonArray);
    List<JSONObject> ret = new ArrayList<JSONObject>();
    for (JSONDynaBean dynaBean : ListOfDynaBean) {
      JSONObject jsonObject = new JSONObject(dynaBean);
      ret.add(jsonObject);
    }
    return ret;
  }

  @SuppressWarnings("unchecked")
  public static <T> List<T> jsonArray2TypedList(JSONArray jsonArray, Class<T> beanClass) {
    List<JSONDynaBean> ListOfDynaBean = (List<JSONDynaBean>) JSONArray.toList(jsonArray);
    List<T> ret = new ArrayList<T>();
    for (JSONDynaBean dynaBean : ListOfDynaBean) {
      JSONObject jsonObject = new JSONObject(dynaBean);
      T bean = toBean(jsonObject, beanClass);
      ret.add(bean);
    }
    return ret;
  }

  public static List<JSONObject> jsonArray2List(JSONArray jsonArray) {
    List<JSONObject> ret = new ArrayList<JSONObject>();
    if (jsonArray != null) {
      List<JSONDynaBean> ListOfDynaBean = (List<JSONDynaBean>) JSONArray.toList(jsonArray);
      for (JSONDynaBean dynaBean : ListOfDynaBean) {
        JSONObject jsonObject = new JSONObject(dynaBean);
        ret.add(jsonObject);
      }
    }
    return ret;
  }

  /**
   * A missing "id" is added as 0 by optLong.
   */
  public static List<Long> jsonList2IdsList(List<JSONObject> clientList) {
    ArrayList<Long> ids = new ArrayList<Long>();
    for (JSONObject jsonObject : clientList) {
      ids.add(jsonObject.optLong("id"));
    }
    return ids;
  }
  public static List<String> jsonArray2StringList(JSONArray jsonArray){
	  @SuppressWarnings("unchecked")
	  List<String> ret = (List<String>)JSONArray.toList(jsonArray);
	  return ret;
  }
  public static void renameField(JSONObject jsonObject,String fromFieldName,String toFieldName){
    jsonObject.set(toFieldName,jsonObject.opt(fromFieldName));
    jsonObject.remove(fromFieldName);
  }
  
  /**
   * Trace of the test string: "&" splits it into qwe, aga=77, fgh=56=89+yu=45 and sdas=89=99.
   * "qwe" has no "=" and maps to "". "fgh=56=89+yu=45" splits into four parts, which getList
   * rejoins after the key as "56=89+yu=45".
   */
  public static JSONObject fromQueryString(String queryString) {
    JSONObject ret = new JSONObject();
    String[] pairs = getParts(queryString, "&");
    if (pairs != null) {
      for (String pairString : pairs) {
        // Pairs shorter than two characters, such as a lone "a", are skipped.
        if (pairString.length() < 2)
          continue;
        String[] keyValue = getParts(pairString, "=");
        if (keyValue.length == 0)
          continue;
        String key = keyValue[0];
        String value = "";
        if (keyValue.length == 1)
          value = "";
        if (keyValue.length == 2)
          value = keyValue[1];
        if (keyValue.length > 2) {
          value = getList(keyValue, "=", 1, keyValue.length);
        }
        ret.put(key, value);
      }
    }

    return ret;
  }

  public void testFromQueryString() {
    String queryString = "qwe&aga=77&fgh=56=89+yu=45&sdas=89=99";
    System.out.println(fromQueryString(queryString).toString());
  }

  /**
   * Long.MAX_VALUE marks an absent number for checkLong and checkDouble, so a genuine
   * Long.MAX_VALUE value is also rejected as undefined.
   */
  public static Object checkValue(String name, Object value) {
    if (value == null)
      throw new RuntimeException("Parameter " + name + " not defined !");
    if ((value instanceof Long) && (((Long) value).longValue() == Long.MAX_VALUE))
      throw new RuntimeException("Parameter " + name + " not defined !");
    if ((value instanceof Double) && (((Double) value).doubleValue() == Long.MAX_VALUE))
      throw new RuntimeException("Parameter " + name + " not defined !");
    return value;
  }

  public static String checkString(JSONObject requestJsonObject, String paramName) {
    String value = requestJsonObject.optString(paramName, null);
    checkValue(paramName, value);
    return value;
  }

  public static Long checkLong(JSONObject requestJsonObject, String paramName) {
    Long value = requestJsonObject.optLong(paramName, Long.MAX_VALUE);
    checkValue(paramName, value);
    return value;
  }

  public static Double checkDouble(JSONObject requestJsonObject, String paramName) {
    // The long default is widened to a double, and checkValue compares against it again, so a
    // missing key matches and throws.
    Double value = requestJsonObject.optDouble(paramName, Long.MAX_VALUE);
    checkValue(paramName, value);
    return value;
  }

  /**
   * A missing key and a value that getBoolean refuses both surface as the same "not defined"
   * message.
   */
  public static boolean checkBoolean(JSONObject requestJsonObject, String paramName) {
    Boolean param;
    try {
      param = requestJsonObject.getBoolean(paramName);
    } catch (Throwable e) {
      throw new RuntimeException("Parameter " + paramName + " not defined !");
    }
    return param;
  }
  /**
   * Removes every backslash, then at most one leading and one trailing quote: "a\"b" in quotes
   * becomes a"b.
   */
  public static String deQuoteString(String jsonString){
    String ret = jsonString.replace("\\", "");
    if(ret.startsWith("\""))
        ret = ret.substring(1);
    if(ret.endsWith("\""))
        ret = ret.substring(0,ret.length()-1);
    return ret;
  }
  public static void main(String args[]){
    JSONObject o = new JSONObject();
    o.put("key", "aga");
    System.out.println(formatJson(o));
  }
  /**
   * Only keys absent from json are copied; mergeOver below overwrites existing ones.
   */
  public static void mergeNew(JSONObject json,JSONObject appendJson){
      Iterator i = appendJson.keys();
      while(i.hasNext()){
          String key = (String) i.next();
          if(!json.has(key))
              json.put(key, appendJson.get(key));
      }
  }
  public static void mergeOver(JSONObject json,JSONObject appendJson){
    Iterator i = appendJson.keys();
    while(i.hasNext()){
        String key = (String) i.next();
        json.put(key, appendJson.get(key));
    }
}   
  /**
   * Quotes are removed first. Each "{" opens a nested list, each comma starts an item (including
   * commas inside values), "}" closes the list, and a space is added after ":" unless one follows.
   */
  public static String json2html(String caption,String jsonString){
    String srcString = jsonString.replace("\"","");
    StringBuffer src;
    StringBuffer result;
    src = new StringBuffer(srcString);
    result=new StringBuffer("<html>");
    if(caption!=null)
      result.append("<li>"+caption);
    for (int i=0; i<src.length(); i++) {
      String curLetter = src.substring(i, i+1);
      if (curLetter.equals("{")) {
        result.append("<ul><li>");
      }
      else if (curLetter.equals(",")) {
        result.append("<li>");
      }
      else {
        if (curLetter.equals("}")) {
          curLetter="</ul>";
        }
        if (curLetter.equals("\\")) {
            curLetter="";
        }
        result.append(curLetter);
        if (curLetter.equals(":")) {
            if (src.charAt(i+1)!=' ')
               result.append(" ");
        }
      }
    }
    return result.toString()+"</html>";
  }

  public static String formatJson(JSONObject json){
      return formatJsonString(json.toString());
  }
  public static String formatJsonString(String jsonString) {
    String srcString = jsonString.replace("\"", "");
    StringBuffer src;
    try {
      src = new StringBuffer(srcString);
    }
    catch (Throwable e) {
      log.debug("in formatJsonSting: jsonString=" + srcString + new RuntimeException(e));
      return "";
    }
    StringBuffer result = new StringBuffer("\n");
    StringBuffer offset = new StringBuffer(" ");
    // offset starts at one space, grows by one after each "{" and shrinks by one at each "}",
    // which sets the indentation of the following lines.
    for (int i = 0; i < src.length(); i++) {
      String curLetter = src.substring(i, i + 1);
      if (curLetter.equals("{")) {
        result.append("\n" + offset + "{\n");
        offset.append(" ");
        result.append(offset);
      }else if (curLetter.equals(",")) {
        result.append(",\n" + offset);
      }else {
        if (curLetter.equals("}")) {
          offset.deleteCharAt(offset.length() - 1);
          curLetter = "\n" + offset + "}";
        }
        if (curLetter.equals("\\")) {
          curLetter = "";
        }
        result.append(curLetter);
        if (curLetter.equals(":")) {
          if (src.charAt(i + 1) != '/' && src.charAt(i + 1) != ' ')
            result.append(" ");
        }
      }
    }
    // For main's object, the quote-free text "{key:aga}" builds "\n\n {\n  key: aga\n }". Trimming
    // drops the leading newlines and space, giving "{\n  key: aga\n }\n".
    return (result.toString().trim() + "\n").replace("\n\n", "\n");
  }
  public String toJson(){
  	return gson.toJson(this);
  }
  /**
   * Converts by printing the json-lib object to text and parsing that with Gson.
   */
  public static <T> T toBean(JSONObject jsonObject,Class<T> beanClass){
    String jsonString = jsonObject.toString();
    return gson.fromJson(jsonString, beanClass);
   }
  /**
   * Splits raw on delim and drops empty pieces: "a==b" on "=" gives a and b. A single leading or
   * trailing delimiter is stripped first, so "a=" gives just a. Null input gives null, and ""
   * gives an empty array.
   */
  public static String[] getParts(String raw, String delim) {
    if (raw == null || delim == null) {
      return null;
    }
    if (raw.equals(""))
      return new String[0];
    else {
      if (raw.indexOf(delim) < 0)
        return new String[] { raw };
      int rl = raw.length();
      if (rl == 0)
        return new String[0];
      if (delim.length() == 0) {
        String ret[] = new String[rl];
        for (int i = 0; i < rl; i++)
          ret[i] = new String(new char[] { raw.charAt(i) });
        return ret;
      }
      ArrayList<String> list = new ArrayList<String>();
      int dl = delim.length();
      int contentbegin = 0, contentend = 0;
      if (raw.startsWith(delim))
        raw = raw.substring(dl);
      if (raw.endsWith(delim))
        raw = raw.substring(0, rl - dl);
      if (raw.indexOf(delim, 0) >= 0)
        do {
          // The search starts one past the previous delimiter. When none remains, the tail after
          // it is added and the collected pieces are returned, or one empty string if none were
          // collected.
          int delimbegin = raw.indexOf(delim, contentend + 1);
          if (delimbegin < 0) {
            String c = raw.substring(contentend + dl);
            if (c.length() > 0)
              list.add(c);
            int ls = list.size();
            String ret[];
            if (ls > 0) {
              ret = new String[ls];
              for (int i = 0; i < ls; i++)
                ret[i] = list.get(i);

            }
            else
              ret = new String[] { "" };
            return ret;
          }
          contentend = delimbegin;
          if (contentend - contentbegin > 0) {
            String c = raw.substring(contentbegin, contentend);
            list.add(c);
          }
          contentbegin = contentend + dl;
        } while (true);
      else
        return new String[] { raw };
    }
  }

  /**
   * Joins rs[first] to rs[last-1] with delim, passing each through nz, then cuts off the final
   * delimiter. For example, parts 1 to 4 of fgh, 56, 89+yu, 45 give "56=89+yu=45".
   */
  public static String getList(String rs[], String delim, int first, int last){
      if(rs != null){
        StringBuffer ret = new StringBuffer("");      
        int i;     
        for(i=first;i<last;i++){
          ret.append(nz(rs[i]));
          ret.append(delim);
        } 
        if(ret.length() > 0)
          ret.setLength(ret.length()-delim.length()); 
        return ret.toString();    
      } 
      else{
        log.error("Util: getlist from String[]: rs==null");
        return "";
    }
  }

  /**
   * Both null and the literal text "null" become "", and anything else is trimmed.
   */
  public static String nz(String s) {    if (s == null) return "";    if (s.equals("null")) return "";    return s.trim();  }   
}
