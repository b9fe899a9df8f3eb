/*
 * Result of a plugin's availability check, which Plugin.ready reads.
 */
package com.dev.downloader.constant;

public enum PluginState {
    Ready,
    NotReady
}
