/*
 * Robolectric test of LinkSpan: a click opens its URL with an ACTION_VIEW intent, and the span
 * draws in the link color without an underline.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkSpanTest {
    @Test
    public void clickOpensTheUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // Framework is initialised first; the started intent is then found on the application's
        // shadow.
        Framework.getInstance().init(app);
        SpannableString text = new SpannableString("terms");
        text.setSpan(new LinkSpan("https://terms.example/t"), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(app);
        view.setText(text);

        // The span is read back from the TextView's text, the object a real click would reach.
        ClickableSpan span = ((Spanned) view.getText()).getSpans(0, text.length(), ClickableSpan.class)[0];
        span.onClick(view);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://terms.example/t", intent.getDataString());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-Activity
        // context such as the application.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        // updateDrawState should take this linkColor as the paint color and clear the underline
        // set just above.
        paint.linkColor = Color.BLUE;
        span.updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        assertEquals(Color.BLUE, paint.getColor());
    }
}
