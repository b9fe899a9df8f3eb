/*
 * Stand-in for the host SDK's module API, which can't be had here: the base that the host creates
 * each module through.
 */
package com.netease.ntunisdk.modules.base;

import android.content.Context;

import com.netease.ntunisdk.modules.base.call.IModulesCall;

public abstract class BaseModules {
    protected Context context;

    public BaseModules(Context context, IModulesCall moduleCall) {
        this.context = context;
    }

    public abstract String extendFunc(String strFuncName, String strTag, String strExtendParam, Object... params);

    public abstract String getVersion();

    public abstract String getModuleName();
}
