/*
 * Supplies temporary OSS credentials from two sources in order. The first is the JSON string given
 * at construction; the second, used when that yields no usable or fresh token, is a GET to the STS
 * URL. Both sources are parsed alike, so each must carry AccessKeyId and SecurityToken. The
 * constructor's string is final and is parsed again on every call, so once it has expired every
 * credential request fetches over the network.
 */
package com.renmenex.android.pikaent.alioss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.DateUtil;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gives the OSS client the STS credentials of the JSON setupOSS was given (AccessKeyId,
 * AccessKeySecret, SecurityToken, Expiration); when that holds none, or they have expired, it
 * fetches fresh ones from the STS URL, which answers the same JSON.
 */
public class STSGetter extends OSSFederationCredentialProvider {

    private final String stsUrl;
    /**
     * May be null; parse then returns null and a fetch follows.
     */
    private final String stsServerCallback;

    public STSGetter(String stsUrl, String stsServerCallback) {
        this.stsUrl = stsUrl;
        this.stsServerCallback = stsServerCallback;
    }

    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        // The given JSON is tried first. For the check below, a token expiring at second 10000
        // counts as expired from skewed second 9700 on.
        OSSFederationToken token = parse(stsServerCallback);
        // Same margin as the SDK's cache: a token within 5 minutes of expiry counts as expired.
        if (token == null || token.getExpiration() - 300 <= DateUtil.getFixedSkewedTimeMillis() / 1000) {
            // fetch throws ClientException itself on a non-200 answer or an I/O error. Here, a
            // body that parses to no token is turned into one as well.
            token = parse(fetch());
            if (token == null) {
                throw new ClientException("No STS credentials from " + stsUrl);
            }
        }
        return token;
    }

    private static OSSFederationToken parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            // optString is checked first, so a missing or empty key returns null instead of
            // throwing. AccessKeySecret and Expiration may be absent and are passed on as empty
            // strings.
            if (o.optString("AccessKeyId").isEmpty() || o.optString("SecurityToken").isEmpty()) {
                return null;
            }
            return new OSSFederationToken(o.getString("AccessKeyId"), o.optString("AccessKeySecret"),
                    o.getString("SecurityToken"), o.optString("Expiration"));
        } catch (JSONException e) {
            // Malformed JSON counts the same as absent credentials.
            return null;
        }
    }

    private String fetch() throws ClientException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(stsUrl).openConnection();
            // 15-second connect and read timeouts keep a hung STS server from blocking
            // indefinitely.
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            // getResponseCode sends the request, and any status other than 200 fails.
            if (conn.getResponseCode() != 200) {
                throw new ClientException("STS server answered " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                return IOUtils.readStreamAsString(in, "UTF-8");
            } finally {
                // The connection is closed after reading, whether the read succeeded or threw.
                conn.disconnect();
            }
        } catch (IOException e) {
            // I/O errors, timeouts included, become the ClientException that getFederationToken
            // declares.
            throw new ClientException("STS request failed", e);
        }
    }
}
