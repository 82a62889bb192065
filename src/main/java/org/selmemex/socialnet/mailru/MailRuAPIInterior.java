/*
 * Builds signed request URLs for a social-platform REST API, fetches the responses through
 * inherited HTTP helpers, and turns them into JSON objects, JSON lists or string arrays. It also
 * verifies signatures on parameters the server sends back. Credentials come either from a
 * properties file beside the class or from the three-argument constructor. Outgoing signatures and
 * the response check both use getServerRequestSignature, keyed by secretKey. Each fetch method
 * passes the raw response through checkResponseForError before parsing, so error payloads become
 * APIErrorException.
 */
package org.selmemex.socialnet.mailru;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.selmemex.socialnet.APIError;
import org.selmemex.socialnet.APIErrorException;
import org.selmemex.socialnet.AbstractAPIFacade;

public class MailRuAPIInterior extends AbstractAPIFacade {

    private String applicationId = "";
    private String secretKey = "";
    /**
     * Default endpoint, replaced only by an apiUrl property or a non-null constructor argument.
     */
    private String apiUrl = "http://www.appsmail.ru/platform/api";
    private Log log = LogFactory.getLog(MailRuAPIInterior.class);
    
    /**
     * The fields start as "", so this branch always runs: the credentials come from
     * MailRuAPI.propreties next to this class, and a missing file, key or empty value throws.
     */
    public MailRuAPIInterior() {
        if (applicationId.equals("") || secretKey.equals("")) {
            // get properties from MailRuAPI.propreties file in the package of MailRuAPI
            Properties properties = getProperties(MailRuAPIInterior.class, "MailRuAPI.propreties");
            if (properties == null)
                throw new RuntimeException("MailRuAPIFacade: hardcode applicationId and secretKey, \n" +
                        "or specify them in MailRuAPI.propreties file in the package of this class (" + getClass().getName() + "), \n" +
                        "or pass them in constructor MailRuAPIFacade(String applicationId, String secretKey) !");
            applicationId = properties.getProperty("applicationId");
            secretKey = properties.getProperty("secretKey");
            // apiUrl is optional in the file; the default stays unless the key is present.
            if (properties.getProperty("apiUrl") != null) this.apiUrl = properties.getProperty("apiUrl");
            if (applicationId == null || secretKey == null) throw new RuntimeException("MailRuAPIFacade: define applicationId and secretKey propreties," +
                    "/nin MailRuAPI.propreties file in the package of this class !");
            if (applicationId.equals("") || secretKey.equals("")) throw new RuntimeException("MailRuAPIFacade: specify applicationId and secretKey values," +
                    "/nin MailRuAPI.propreties file in the package of this class !");
        }
    }

    /**
     * The application id must be non-empty and the secret key exactly 32 characters long; a null
     * apiUrl keeps the default endpoint.
     */
    public MailRuAPIInterior(String applicationId, String secretKey, String apiUrl) {
        this.applicationId = applicationId;
        this.secretKey = secretKey;
        // The null checks must come before the equals and length calls below, which would
        // otherwise throw NullPointerException.
        if (applicationId == null || secretKey == null)
            throw new RuntimeException("MailRuAPIFacade: specify applicationId,  secretKey parameters !");
        if (applicationId.equals("") || secretKey.length() != 32)
            throw new RuntimeException("MailRuAPIFacade: specify correct applicationId and secretKey parameters !");
        if (apiUrl != null) this.apiUrl = apiUrl;
    }

    /**
     * The top-level JSON array is wrapped as an object member so JSONObject.fromString can parse
     * it, e.g. "[{a:1}]" becomes "{list:[{a:1}]}", and then read back as an array.
     */
    protected List<JSONObject> getGETListResult(String url) throws APIErrorException {
        log.info("getGETListResult: url=" + url);
        String response = textFromUrl(url, "UTF-8");
        checkResponseForError(response);
        List<JSONObject> list = jsonArray2List(JSONObject.fromString("{list:" + response + "}").getJSONArray("list"));
        return list;
    }

    /**
     * Only non-array responses are inspected. A leading "<" (markup instead of JSON) maps to the
     * error registered under the empty code. A JSON object with an "error" member maps by its
     * error_code. Any other object passes through unchanged.
     */
    private void checkResponseForError(String response) throws APIErrorException {
        if (!response.startsWith("[")) {
            if (response.startsWith("<")) {
                APIError mailRuError = MailRuAPIError.getErrorByCode("");
                throw new APIErrorException(mailRuError);
            } else {
                JSONObject error = JSONObject.fromString(response).optJSONObject("error");
                if (error != null) {
                    String code = error.optString("error_code");
                    APIError mailRuError = MailRuAPIError.getErrorByCode(code);
                    throw new APIErrorException(mailRuError);
                }
            }
        }
    }

    @Override
    protected JSONObject getPOSTResult(String url) throws APIErrorException {
        String response = getPostResponse(url, "UTF-8");
        log.debug("getPOSTResult: response=" + response);
        checkResponseForError(response);
        JSONObject result = JSONObject.fromString(response);
        return result;
    }

    @Override
    protected int getCountResult(String url) throws APIErrorException {
        // optInt yields 0 when the response has no "count" field.
        return getGETResult(url).optInt("count");
    }

    @Override
    protected JSONObject getGETResult(String url) throws APIErrorException {
        String response = textFromUrl(url, "UTF-8");
        log.debug("getGETResult: response=" + response);
        checkResponseForError(response);
        JSONObject result = JSONObject.fromString(response);
        return result;
    }


    @Override
    protected String[] getStringArrayResult(String url) throws APIErrorException {
        String response = textFromUrl(url, "UTF-8");
        log.debug("getStringArrayResult: response=" + response);
        checkResponseForError(response);
        // Reads a flat JSON array as text by blanking the brackets, splitting on commas and
        // removing quotes, e.g. ["1","2"] gives {"1","2"}.
        String[] result = getParts(response.replace('[', ' ').replace(']', ' ').trim(), ",");
        String[] ret = new String[result.length];
        int i = 0;
        for (String part : result) {
            ret[i++] = part.replace('"', ' ').trim();
        }
        return ret;
    }

    protected String getServerRequestUrl(String apiMethodName, TreeMap<String, String> requestParams) {
        if (apiMethodName == null) throw new RuntimeException("MailRuAPIFacade: apiMethodName == null !");
        // A null map is replaced by an empty one, so only secure, app_id and sig are sent.
        return getRequest((requestParams == null ? new TreeMap<String, String>() : requestParams), apiMethodName);
    }

    /**
     * Adds secure, app_id and sig to the caller's map, so that map is changed in place. The
     * signature covers method, which is then removed so it appears once, at the front of the URL.
     * Because TreeMap keeps keys sorted, params {a=1} with method m are signed as
     * "a=1app_id=Xmethod=msecure=1" plus the secret. They yield
     * apiUrl?method=m&a=1&app_id=X&secure=1&sig=....
     */
    private String getRequest(TreeMap<String, String> requestParams, String apiMethodName) {
        requestParams.put("secure", "1");
        requestParams.put("app_id", applicationId);
        requestParams.put("method", apiMethodName);
        String signature = getServerRequestSignature(requestParams);
        requestParams.put("sig", signature);
        requestParams.remove("method");
        StringBuffer request = new StringBuffer(apiUrl + "?method=" + apiMethodName);
        Iterator<String> it = requestParams.keySet().iterator();
        String requestParamName;
        String value;
        while (it.hasNext()) {
            requestParamName = it.next();
            value = requestParams.get(requestParamName);
            request.append("&").append(requestParamName).append("=").append(encode(value));
        }
        return request.toString();
    }


    /**
     * A 32-character value is sent as session_key; a value of any other length is sent as uid.
     */
    protected String getServerRequestUrl(String apiMethodName, TreeMap<String, String> requestParams, String sessionKeyOrUserId) {
        String sessionKey = null;

        String uid = null;
        if (sessionKeyOrUserId == null) throw new RuntimeException("MailRuAPIFacade: sessionKeyOrUserId == null !");
        if (apiMethodName == null) throw new RuntimeException("MailRuAPIFacade: apiMethodName == null !");
        if (requestParams == null) requestParams = new TreeMap<String, String>();
        if (sessionKeyOrUserId.length() == 32) sessionKey = sessionKeyOrUserId;
        if (sessionKey == null) uid = sessionKeyOrUserId;
        if (sessionKey != null) {
            requestParams.put("session_key", sessionKey);
        } else {
            requestParams.put("uid", uid);
        }
        return getRequest(requestParams, apiMethodName);
    }

    /**
     * Concatenates name=value pairs in ascending key order with no separator, appends the secret
     * key, and hashes the result with the inherited getHexDigest; the sorted order makes the
     * string reproducible on both sides.
     */
    protected String getServerRequestSignature(TreeMap<String, String> requestParams) {
        StringBuffer params = new StringBuffer();
        Iterator<String> it = requestParams.keySet().iterator();
        String requestParamName;
        String value;
        while (it.hasNext()) {
            requestParamName = it.next();
            value = requestParams.get(requestParamName);
            params.append(requestParamName + "=" + value);
        }
        return getHexDigest(params.toString() + secretKey);
    }

    /**
     * The received sig is removed from the map before recomputing, because the signature covers
     * every other parameter but not itself; the map must contain sig, and it is left without it
     * afterwards.
     */
    protected boolean isValidServerResponseSignature(TreeMap<String, String> responseParams) {
        String responseSignature = responseParams.get("sig");
        responseParams.remove("sig");
        String validSignature = getServerRequestSignature(responseParams);
        return responseSignature.equals(validSignature);
    }

    @Override
    public boolean checkServerSignature(Object serverParams) {
        TreeMap<String, String> params;
        if (serverParams instanceof JSONObject) {
            params = (TreeMap<String, String>) json2map((JSONObject) serverParams);
        } else if (serverParams instanceof TreeMap) {
            params = (TreeMap<String, String>) serverParams;
        } else {
            params = queryString2map(serverParams.toString());
        }
        return isValidServerResponseSignature(params);
    }


}
