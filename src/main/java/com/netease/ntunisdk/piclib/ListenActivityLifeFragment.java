/*
 * Starts a target activity from a headless fragment and hands the result to one static listener.
 * Two fragment variants, one AndroidX and one platform, share the intent building and result
 * handling. On first creation each launches the target with jsonCache serialized as the "json"
 * extra. On a matching result each calls the listener and has NoMyCtxFragmentManager remove the
 * fragment.
 */
package com.netease.ntunisdk.piclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 名称: ListenActivityLifeFragment
 * 功能: 无界面的fragment，首次创建时启动targetActivity，收到结果后交给listener并移除自己
 */
public class ListenActivityLifeFragment {

    public interface OnResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Set by the caller before NoMyCtxFragmentManager.add.
     */
    public static OnResultListener listener;

    static Intent targetIntent(Context context, String targetActivity, JSONObject jsonCache) {
        // jsonCache must be set before onCreate, or toString on null throws.
        return new Intent().setClassName(context, targetActivity).putExtra("json", jsonCache.toString());
    }

    static void onResult(Activity activity, Object frag, int requestCode, int resultCode, Intent data) {
        if (null != listener) {
            listener.onResult(requestCode, resultCode, data);
        }
        // Removal happens after the listener runs, whether or not a listener was set.
        NoMyCtxFragmentManager.remove(activity, frag);
    }

    public static class AndroidXFragment extends androidx.fragment.app.Fragment {
        public int REQ_CODE;
        public String targetActivity;
        public JSONObject jsonCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A null saved state means first creation. After a recreate the target was already
            // started, so it isn't launched again.
            if (null == savedInstanceState) {
                startActivityForResult(targetIntent(requireContext(), targetActivity, jsonCache), REQ_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results for other request codes pass through untouched.
            if (REQ_CODE == requestCode) {
                onResult(getActivity(), this, requestCode, resultCode, data);
            }
        }
    }

    public static class PureFragment extends android.app.Fragment {
        public int REQ_CODE;
        public String targetActivity;
        public JSONObject jsonCache;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (null == savedInstanceState) {
                // The platform fragment uses its activity as the context.
                startActivityForResult(targetIntent(getActivity(), targetActivity, jsonCache), REQ_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (REQ_CODE == requestCode) {
                onResult(getActivity(), this, requestCode, resultCode, data);
            }
        }
    }
}
