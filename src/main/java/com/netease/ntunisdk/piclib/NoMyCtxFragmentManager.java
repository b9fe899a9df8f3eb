/*
 * Attaches and detaches view-less fragments that carry a request code, a target activity name and
 * a copy of the JSON request, so they can follow the host activity's lifecycle without a layout
 * container. add uses the AndroidX support manager when the host is a FragmentActivity and the
 * platform manager otherwise. remove must get the same kind of host, because it casts the fragment
 * object to the matching class. Both methods catch and log every exception instead of throwing.
 */
package com.netease.ntunisdk.piclib;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * 名称: NoMyCtxFragmentManager
 * 功能: 以命令式方式添加、移除监听Activity生命周期的fragment，不需要包裹在FrameLayout中
 */
public class NoMyCtxFragmentManager {

    private static final String TAG = NoMyCtxFragmentManager.class.getSimpleName();

    public static void add(Activity activity, int reqCode, String targetActivity, JSONObject json) {
        try {
            if (activity instanceof FragmentActivity) {
                UniSdkUtils.d(TAG, "add in fa");
                androidx.fragment.app.FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
                ListenActivityLifeFragment.AndroidXFragment frag = new ListenActivityLifeFragment.AndroidXFragment();
                frag.setRetainInstance(false);
                frag.REQ_CODE = reqCode;
                frag.targetActivity = targetActivity;
                // The toString round-trip gives the fragment its own copy, so later edits to the
                // caller's JSON do not reach it. A null json throws here, the catch below logs it,
                // and no fragment is added.
                frag.jsonCache = new JSONObject(json.toString());
                // The tag is the simple class name, an underscore and the current milliseconds, so
                // repeated adds get distinct tags; remove later looks the fragment up by this tag.
                ft.add(frag, frag.getClass().getSimpleName() + "_" + System.currentTimeMillis());
                // commit() is asynchronous, so the fragment is attached on a later main-thread
                // pass and not before add returns.
                ft.commit();
            } else {
                UniSdkUtils.d(TAG, "add in a");
                android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                ListenActivityLifeFragment.PureFragment frag = new ListenActivityLifeFragment.PureFragment();
                frag.setRetainInstance(false);
                frag.REQ_CODE = reqCode;
                frag.targetActivity = targetActivity;
                frag.jsonCache = new JSONObject(json.toString());
                ft.add(frag, frag.getClass().getSimpleName() + "_" + System.currentTimeMillis());
                ft.commit();
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "add -> e: " + e);
        }
    }

    public static void remove(Activity activity, Object f) {
        if (activity == null) {
            return;
        }
        try {
            // This branch must match the one add took for the same host. Otherwise the cast of f
            // throws ClassCastException, which is only logged.
            if (activity instanceof FragmentActivity) {
                androidx.fragment.app.Fragment frag = (androidx.fragment.app.Fragment) f;
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                androidx.fragment.app.Fragment fg = fm.findFragmentByTag(frag.getTag());
                // The removal happens only while a fragment with that tag is still registered, so
                // a repeated remove call is a no-op.
                if (fg != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(frag);
                    ft.commit();
                    UniSdkUtils.d(TAG, "remove from fa");
                }
            } else {
                android.app.Fragment frag = (android.app.Fragment) f;
                android.app.FragmentManager fm = activity.getFragmentManager();
                android.app.Fragment fg = fm.findFragmentByTag(frag.getTag());
                if (fg != null) {
                    android.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(frag);
                    ft.commit();
                    UniSdkUtils.d(TAG, "remove from a");
                }
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "remove -> e: " + e);
        }
    }

}
