/*
 * Stand-in for the request-token SDK, which can't be had here: the token is an HMAC-SHA256 of the
 * URL's path and the time, keyed with selfId, added as the query parameters ts and token.
 */
package com.dev.otg;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class TokenGenerator {
    private final String selfId;

    private TokenGenerator(String selfId) {
        this.selfId = selfId;
    }

    public static TokenGenerator newInstance(String selfId) {
        return new TokenGenerator(selfId);
    }

    public Request generate(Request request) {
        return generate(request, System.currentTimeMillis() / 1000);
    }

    public Request generate(Request request, long unixTime) {
        HttpUrl url = request.url();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(selfId.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder token = new StringBuilder();
            for (byte b : mac.doFinal((url.encodedPath() + "\n" + unixTime).getBytes(StandardCharsets.UTF_8))) {
                token.append(String.format("%02x", b));
            }
            return request.newBuilder().url(url.newBuilder()
                    .addQueryParameter("ts", "" + unixTime)
                    .addQueryParameter("token", token.toString()).build()).build();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
