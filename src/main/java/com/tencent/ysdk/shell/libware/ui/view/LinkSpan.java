package com.tencent.ysdk.shell.libware.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.tencent.ysdk.shell.framework.Framework;
import com.tencent.ysdk.shell.ActionDispatcher;
import com.tencent.ysdk.shell.OpenLinkAction;

public class LinkSpan extends ClickableSpan {
    private String url;

    public LinkSpan(String url) {
        this.url = url;
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(View widget) {
        // Uses the framework context, not the clicked view's.
        ActionDispatcher.dispatch(new OpenLinkAction(Framework.getInstance().getContext(), this.url));
    }

    /**
     * Drops the underline and background of the default link styling; the text keeps the link color.
     */
    @Override // android.text.style.ClickableSpan, android.text.style.CharacterStyle
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
        ds.bgColor = 0;
        ds.setColor(ds.linkColor);
    }
}
