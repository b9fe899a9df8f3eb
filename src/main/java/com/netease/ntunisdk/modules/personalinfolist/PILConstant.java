/*
 * Static settings for the reporter: whether to send and which region's address to use, plus result
 * codes for replies.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import org.json.JSONException;
import org.json.JSONObject;

public class PILConstant {
    public static boolean isOversea = false;
    /**
     * On by default. ClientLogReporter sends nothing while this is false.
     */
    public static boolean isReport = true;

    // 上报地址, settings that a run may point elsewhere
    public static String UPLOAD_URL = "https://pil.example/upload";
    public static String UPLOAD_URL_OVERSEA = "https://pil-os.example/upload";

    public enum PILExtendCode {
        SUCCESS(0),
        NO_EXIST_METHOD(1),
        UNKNOWN_ERROR(2);

        public final int code;

        PILExtendCode(int code) {
            this.code = code;
        }

        /**
         * Writes the code into the reply; throws nothing.
         */
        public static void formatResult(JSONObject json, PILExtendCode code) {
            try {
                // A JSONException is only printed, and the reply is then left without a code.
                json.put("code", code.code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
