/*
 * Stand-in for the host SDK's module API, which can't be had here: the host's callback type.
 */
package com.netease.ntunisdk.modules.base.call;

public interface IModulesCall {
}
