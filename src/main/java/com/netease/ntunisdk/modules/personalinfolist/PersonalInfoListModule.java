/*
 * Reads an asset config when the module is constructed and sets two shared flags in PILConstant,
 * oversea mode and whether reporting is turned off, before it calls HookManager.init with the
 * context. extendFunc parses the caller's JSON and dispatches on its "methodId" field. Only
 * "uploadPersonalInfoEventDirectly" does real work: it forwards the raw request string to
 * ClientLogReporter. Every path then passes the parsed object to formatResult with a result code
 * and returns it as a string.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.Context;
import android.content.res.AssetManager;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 名称：PersonalInfoListModule
 * 类型：类
 * 功能：个人信息外显模块
 */
public class PersonalInfoListModule extends BaseModules {

    private static final String TAG = "UNISDK PersonalInfoListModule";

    public PersonalInfoListModule(Context context, IModulesCall moduleCall) {
        super(context, moduleCall);
        // The config is read before HookManager.init runs, so PILConstant.isOversea and isReport
        // already hold their configured values by then.
        readLibraryConfig();
        HookManager.init(context);
    }

    /**
    * 扩展方法
    *
    * @param strFuncName      功能名
    * @param strTag           子功能标记，可以为空(null或全零长度字符串)，用于有多个同类功能入口时进一步区分不同功能
    * @param strExtendParam   用于扩展参数传递，具体参数类型根据上下文而定【**使用方自定义**】建议采用json字符串格式进行参数传递
    * @param params           平台可以根据特殊功能需要传递一些参数给调用者
    * @return json格式字典的String
    */
    @Override
    public String extendFunc(String strFuncName, String strTag, String strExtendParam, Object... params) {
        JSONObject jsonResult = null;
        try{
            // The parsed request object itself is passed to formatResult and returned, so the
            // response is built on the caller's own fields and not on a fresh object.
            jsonResult = new JSONObject(strExtendParam);
            String methodId = jsonResult.optString("methodId");
            // The comparison ignores case, and optString yields an empty string for a missing key.
            // Any other or absent methodId gets NO_EXIST_METHOD.
            if ("uploadPersonalInfoEventDirectly".equalsIgnoreCase(methodId)) {
                // 日志上报
                ClientLogReporter.reportDirectly(strExtendParam);
                PILConstant.PILExtendCode.formatResult(jsonResult, PILConstant.PILExtendCode.SUCCESS);
            } else {
                PILConstant.PILExtendCode.formatResult(jsonResult, PILConstant.PILExtendCode.NO_EXIST_METHOD);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
            // If the parse itself failed, the object is still null, so a blank object is created
            // to carry UNKNOWN_ERROR.
            jsonResult = jsonResult == null ? new JSONObject() : jsonResult;
            PILConstant.PILExtendCode.formatResult(jsonResult, PILConstant.PILExtendCode.UNKNOWN_ERROR);
        }
        String result = null;
        if (jsonResult == null) {
            result = "unknow";
        } else {
            result = jsonResult.toString();
        }
        return result;
    }

    @Override
    public String getVersion() {
        return "1.0.2";
    }

    @Override
    public String getModuleName() {
        return "personalInfoListModule";
    }

    /**
     * Opens "ntunisdk_config" first and switches to "ntunisdk.cfg" only when that open throws. It
     * then reads the whole stream as UTF-8 JSON and can only switch the two PILConstant flags away
     * from their defaults.
     */
    private void readLibraryConfig() {
        AssetManager am = context.getAssets();
        String configFileName = "ntunisdk_config";
        String jsonString = null;
        InputStream is = null;
        try {
            is = am.open(configFileName, AssetManager.ACCESS_BUFFER);
        }catch (Exception e){
            LogModule.i(TAG, "fail to read " + configFileName + ", try ntunisdk.cfg");
            configFileName = "ntunisdk.cfg";
        }
        try {
            if(is == null){
                is = am.open(configFileName, AssetManager.ACCESS_BUFFER);
            }
            if (is == null) {
                LogModule.d(TAG,"ntunisdk_config/ntunisdk.cfg null");
                return;
            }
            // available() is taken as the full file size. An empty asset returns here and leaves
            // both flags unchanged.
            int length = is.available();
            if(length==0) return;
            byte[] buffer = new byte[length];
            is.read(buffer);
            jsonString = new String(buffer, "UTF-8");

        } catch (IOException e) {
            LogModule.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        if (jsonString == null) {
            LogModule.d(TAG, configFileName+" is null");
            return;
        }
        LogModule.d(TAG,jsonString);

        // Full-width colons and curly quotes are not JSON syntax, so the file will probably fail
        // to parse. This step only logs an error, and parsing is still attempted.
        if(jsonString.contains("：")||jsonString.contains("“")||jsonString.contains("”")){
            LogModule.e(TAG, configFileName+"包含中文特殊字符");
        }
        JSONTokener jsonTokener = new JSONTokener(jsonString);
        try {
            JSONObject jsonConfig = (JSONObject) jsonTokener.nextValue();
            // The default is "0", so only a value that reads as "1" flips a flag. For example,
            // "EB":1 and "EB":"1" both set isOversea, while a missing key or "EB":"0" leaves it as
            // it was.
            if ("1".equals(jsonConfig.optString("EB","0"))) {
                PILConstant.isOversea = true;
                LogModule.d(TAG, "isOversea:" + PILConstant.isOversea);
            }
            if ("1".equals(jsonConfig.optString("DISABLE_PIL_REPORT","0"))) {
                PILConstant.isReport = false;
                LogModule.d(TAG, "isReport:" + PILConstant.isReport);
            }
        } catch (JSONException e) {
            // On a parse error both flags keep whatever values they held before this call.
            LogModule.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
        }
    }
}
