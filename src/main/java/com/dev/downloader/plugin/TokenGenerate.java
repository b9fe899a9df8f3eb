/*
 * Adds tokens to OkHttp requests through a TokenGenerator, keeping one generator per selfId in a
 * lazily created map. check marks the plugin Ready only when the generator class can be loaded.
 */
package com.dev.downloader.plugin;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.UniBaseUtil;
import com.dev.otg.TokenGenerator;
import okhttp3.Request;

import java.util.HashMap;

public class TokenGenerate extends Plugin {
    private HashMap<String, Object> map;

    @Override
    protected void check() {
        try {
            Class.forName("com.dev.otg.TokenGenerator");
            state = PluginState.Ready;
        } catch (Throwable throwable) {
            LogUtil.i("Messenger", "check: " + throwable);
            state = PluginState.NotReady;
        }
    }

    public Request generate(Request request, String selfId) {
        if (null == map) {
            map = new HashMap<>();
        }

        // A generator is created on the first request for an id and reused for later ones.
        TokenGenerator tokengenerator = (TokenGenerator) map.get(selfId);

        if (null == tokengenerator) {
            tokengenerator = TokenGenerator.newInstance(selfId);
            map.put(selfId, tokengenerator);
        }

        try {
            // If signing with the UniBaseUtil time throws, the request is signed again with the
            // one-argument overload; an exception there reaches the caller.
            request = tokengenerator.generate(request, UniBaseUtil.getUniBaseTimeInUnix());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            request = tokengenerator.generate(request);
        }

        return request;
    }
}
