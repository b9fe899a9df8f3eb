/*
 * Base for optional plugins whose availability is checked on first use and then remembered.
 */
package com.dev.downloader.plugin;

import com.dev.downloader.constant.PluginState;

public abstract class Plugin {
    protected PluginState state;

    /**
     * Sets state to Ready or NotReady.
     */
    protected abstract void check();

    /**
     * check() runs once, while the state is still unknown.
     */
    public boolean ready() {
        // If check leaves state null, it runs again on the next call, and ready returns false
        // meanwhile.
        if (null == state) {
            check();
        }
        return PluginState.Ready == state;
    }
}
