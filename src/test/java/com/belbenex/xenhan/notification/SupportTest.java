/*
 * Checks the support screen: the call, web and Facebook buttons each start an intent with the
 * expected action and data. Sending an empty message shows the support_empty alert. A real message
 * shows support_sended_ok once the send answers, and pressing OK finishes the activity. started()
 * and message() read the last started intent and the latest alert dialog.
 */
package com.belbenex.xenhan.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SupportTest extends NotificationTestCase {

    @Test
    public void callOpenTheSitesAndSendAMessage() {
        signIn("Asker", "0907000141", 1);
        final SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                new Intent(app, SupportActivity.class)).setup().get();

        support.findViewById(R.id.button_call).performClick();
        // started() formats the intent as its action, a space and its data URI.
        assertEquals(Intent.ACTION_CALL + " tel:0900000000", started());
        support.findViewById(R.id.button_web).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://delivery.example", started());
        support.findViewById(R.id.button_facebook).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://www.facebook.com/deliveryapp", started());

        support.findViewById(R.id.sendBtn).performClick();
        assertEquals(support.getString(R.string.support_empty), message());

        ((EditText) support.findViewById(R.id.input_message)).setText("Where is my order?");
        // The empty-message dialog is remembered, so the wait below can tell when the send has
        // shown a new one.
        final AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        support.findViewById(R.id.sendBtn).performClick();
        // The send answers asynchronously, so the assertion waits until a new dialog replaces the
        // empty-message one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != empty;
            }
        });
        assertEquals(support.getString(R.string.support_sended_ok), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's handler run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(support.isFinishing());
    }

    private String started() {
        // The returned intent is taken off the queue, so each button's check sees only its own
        // intent.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i.getAction() + " " + i.getData();
    }

    private static String message() {
        // The dialog's text is read from the standard android.R.id.message view.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
