/*
 * Drives the merchant's new-order form under Robolectric, opened from the home's button or built
 * directly, through to the order the server then lists. The helpers fill fields by id and answer
 * the location and contacts pickers by hand through the shadow activity. They then press create
 * and read back the alert the form raises, and newestOrder checks what was stored. Content
 * providers registered under the contacts authority answer the form's contact lookups with one
 * fixed person. Alerts are found as ShadowAlertDialog's latest dialog, so a test resets it before
 * an action whose alert it awaits.
 */
package com.belbenex.xenhan.merchant;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.HelpActivity;
import com.belbenex.xenhan.activity.LocationPickerActivity;
import com.belbenex.xenhan.activity.MainActivity;
import com.belbenex.xenhan.activity.order.CreateNewOrderV2Activity;
import com.belbenex.xenhan.activity.order.OrderForMeFragment;
import com.belbenex.xenhan.model.DataNoti;
import com.belbenex.xenhan.model.ManageOrder;
import com.belbenex.xenhan.model.MerchantOrder;
import com.belbenex.xenhan.model.NotiOrder;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.response.ResponseMerchantLoadOrders;
import com.belbenex.xenhan.model.response.ResponseServer;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * settle comes from MerchantCase: each turn moves the main looper's clock 100 ms, so the form's
 * delayed posts run while a condition is awaited.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderTest extends MerchantCase {

    private CreateNewOrderV2Activity openForm(MainActivity main) {
        main.findViewById(R.id.newOrderButton).performClick();
        CreateNewOrderV2Activity form = waitAndFollow(CreateNewOrderV2Activity.class);
        // settle(() -> true) runs exactly one turn, because its loop checks the condition only
        // after idling; this lets the form's first posts run before any field is touched.
        settle(() -> true);
        return form;
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The picker started from the address field answers with a place, as the form receives it. */
    private void pick(CreateNewOrderV2Activity form, String query) {
        form.findViewById(R.id.txtPickupAddress).performClick();
        // Takes the next start-for-result from the form's queue, so an earlier unread one would
        // come back instead and fail the class check.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(LocationPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The place is returned under the picked-up-address extra with result code 102, the same
        // number createsAnOrderForMe later finds as the form's own result code.
        shadowOf(form).receiveResult(picker.intent, 102, new Intent().putExtra("picked-up-address", place(query)));
    }

    /** The form first looks up the current position (and may find it outside the served areas). */
    private void located(CreateNewOrderV2Activity form) {
        // Waits until the address is filled or an alert appears. dialogMessage then closes any
        // showing alert and returns null when none shows, so both outcomes pass.
        settle(() -> ((TextView) form.findViewById(R.id.txtPickupAddress)).length() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        dialogMessage();
    }

    private String submit(CreateNewOrderV2Activity form) {
        // Cleared first so the wait below sees only a dialog raised by this press, not one left
        // over from before.
        ShadowAlertDialog.reset();
        form.findViewById(R.id.btnCreateOrder).performClick();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return dialogMessage();
    }

    private MerchantOrder newestOrder() {
        Answer<ResponseMerchantLoadOrders> list = answer();
        ServiceUtils.merchantloadOrders(0, list);
        return list.await().body.getOrders().get(0);
    }

    @Test
    public void createsAnOrderForMe() {
        CreateNewOrderV2Activity form = openForm(merchantHome("0905100001", null));
        // The form looks up the current position first (and may find it outside the served areas).
        settle(() -> ((TextView) form.findViewById(R.id.txtPickupAddress)).length() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        dialogMessage();
        pick(form, "Văn Miếu");
        // Typed with spaces; the stored pickup phone checked below has none.
        type(form, R.id.txtPhone, "0905 100 009");
        // First try without a message.
        assertEquals(text(R.string.new_order_create_info_error3), submit(form));
        type(form, R.id.txtOrderMessage, "Two boxes of tea");
        type(form, R.id.goodAmount, "150000");
        type(form, R.id.shipAmount, "20000");
        assertEquals(text(R.string.new_order_result_content_inform), submit(form));
        assertEquals(102, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        MerchantOrder order = newestOrder();
        assertEquals("Two boxes of tea", order.getOrderMessage());
        assertEquals("0905100009", order.getPickupPhone());
        // The district comes from the place picked for Văn Miếu, not from typed text.
        assertEquals("Đống Đa", order.getPickupDistrict());
        assertEquals(150000, order.getGoodAmount(), 0);
        assertEquals(20000, order.getShipAmount(), 0);
    }

    /** A contact: one person with one number, as the contacts app shares it. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Projection, selection and arguments are ignored. Any URI under the phone-data URI gets
         * one row holding number(), and every other URI, such as the picked contact, gets one row
         * with id 7 and has-number 1, so every contact id leads to the same number.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                c.addRow(new Object[]{number()});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            c.addRow(new Object[]{"7", "1"});
            return c;
        }

        /** The contact's number. */
        protected String number() {
            return "0905-100-077";
        }

        /**
         * Read-only: type, insert, delete and update answer null or 0 and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void takesThePhoneFromContactsOnceAllowed() {
        // Registered under ContactsContract.AUTHORITY, so the form's queries on contact URIs reach
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Denied first, so pressing the contact button must go through the permission request
        // before the picker starts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        CreateNewOrderV2Activity form = openForm(merchantHome("0905100002", null));
        allowWhenAsked(form, R.id.btnContactPhone, Manifest.permission.READ_CONTACTS, 253);
        ShadowActivity.IntentForResult contacts = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, contacts.intent.getAction());
        shadowOf(form).receiveResult(contacts.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // 0905-100-077 from the provider arrives as 0905100077, without its dashes.
        assertEquals("0905100077", ((TextView) form.findViewById(R.id.txtPhone)).getText().toString());
    }

    @Test
    public void createsAnOrderForAnotherMerchantFoundByPhone() {
        // The other merchant signs in first so the account exists; merchantHome then signs in the
        // acting merchant, whose session is used from here on.
        User other = signIn("Other Shop", "0905100003", 1);
        CreateNewOrderV2Activity form = openForm(merchantHome("0905100004", null));
        form.findViewById(R.id.orderForOtherText).performClick();
        settle(() -> form.findViewById(R.id.txtMerchantPhone) != null);
        // First the merchant types his own number.
        ShadowAlertDialog.reset();
        type(form, R.id.txtMerchantPhone, "0905100004");
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.alert_can_not_create_order_for_yourself), dialogMessage());
        type(form, R.id.txtMerchantPhone, "0905100003");
        EditText name = (EditText) form.findViewById(R.id.txtMerchantName);
        // The name field is disabled once the number resolves to a merchant, so waiting for that
        // means the lookup has answered.
        settle(() -> !name.isEnabled());
        assertEquals("Other Shop", name.getText().toString());
        // The other merchant's number is also copied into the pickup phone.
        assertEquals("0905100003", ((TextView) form.findViewById(R.id.txtPhone)).getText().toString());
        pick(form, "Hồ Hoàn Kiếm");
        type(form, R.id.txtOrderMessage, "Flowers for the shop");
        assertEquals(text(R.string.new_order_result_content_inform), submit(form));
        MerchantOrder order = newestOrder();
        assertEquals("Flowers for the shop", order.getOrderMessage());
        // The order is stored under the other merchant's id even though the acting merchant
        // submitted it.
        assertEquals(other.getUserId(), order.getMerchantId().longValue());
    }

    @Test
    public void formChecksInOrder() {
        // Far from every known place: the position finds no address.
        moveTo(12.0, 109.9);
        CreateNewOrderV2Activity form = openForm(merchantHome("0905100005", null));
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no address found, the form raises this alert before anything is typed.
        assertEquals(text(R.string.can_not_get_address_location), dialogMessage());
        // No place yet.
        assertEquals(text(R.string.alert_address_content), submit(form));
        // Each message appears only once every earlier check passes: address, then a missing phone
        // or message, then a malformed phone, then the served area.
        pick(form, "Chợ Bình Tây");
        type(form, R.id.txtPhone, "");
        type(form, R.id.txtOrderMessage, "Rice");
        // Same error3 message as the missing message in createsAnOrderForMe, so an empty phone and
        // an empty message are reported alike.
        assertEquals(text(R.string.new_order_create_info_error3), submit(form));
        type(form, R.id.txtPhone, "0905 12");
        assertEquals(text(R.string.error_wrong_phone), submit(form));
        type(form, R.id.txtPhone, "0905100005");
        // The server does not serve Quận 6 (error 110).
        assertEquals(text(R.string.not_support_label), submit(form));

        form.findViewById(R.id.orderForOtherText).performClick();
        settle(() -> form.findViewById(R.id.txtMerchantPhone) != null);
        // With the other-merchant fields shown, an empty merchant phone is the first failure.
        assertEquals(text(R.string.alert_wrong_merchant_phone), submit(form));
        type(form, R.id.txtMerchantPhone, "0905100099");
        settle(() -> true);
        // No merchant in this test signs in with 0905100099, so the name stays empty and the name
        // check fails next.
        assertEquals(text(R.string.alert_wrong_merchant_name), submit(form));
    }

    @Test
    public void helpButtonOpensTheCreateHelp() {
        CreateNewOrderV2Activity form = openForm(merchantHome("0905100006", null));
        form.findViewById(R.id.helpButton).performClick();
        Intent help = shadowOf(form).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // getIntExtra falls back to 0, so this also fails when the extra is missing.
        assertEquals(4, help.getIntExtra("com.belbenex.xenhan.key.help.screen.type", 0));
    }

    /** A contact whose one number is too short to look up. */
    public static class ShortContact extends Contacts {
        @Override
        protected String number() {
            return "0905-12";
        }
    }

    @Test
    public void merchantPickedFromContactsWithAShortNumberFreesTheName() {
        signIn("Shop Eighteen", "0905118001", 1);
        CreateNewOrderV2Activity form = openForm(merchantHome("0905118002", null));
        form.findViewById(R.id.orderForOtherText).performClick();
        settle(() -> form.findViewById(R.id.txtMerchantPhone) != null);
        type(form, R.id.txtMerchantPhone, "0905118001");
        EditText name = (EditText) form.findViewById(R.id.txtMerchantName);
        settle(() -> !name.isEnabled());
        // Set up only after the name is locked, so the pick replaces a number that had already
        // resolved.
        Robolectric.setupContentProvider(ShortContact.class, ContactsContract.AUTHORITY);
        form.findViewById(R.id.btnMerchantPhone).performClick();
        ShadowActivity.IntentForResult contacts = shadowOf(form).getNextStartedActivityForResult();
        // The merchant-phone button starts its pick with request code 2.
        assertEquals(2, contacts.requestCode);
        // Result delivery and the waits after it run inside, so a failure on another thread after
        // the short number arrives is caught as well.
        noThreadDies(() -> {
            shadowOf(form).receiveResult(contacts.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
            assertEquals("090512", ((TextView) form.findViewById(R.id.txtMerchantPhone)).getText().toString());
            // The short number names nobody: the name is free to type again.
            settle(name::isEnabled);
            settle(() -> true);
        });
        // The name that the earlier lookup filled is cleared, not kept from the resolved merchant.
        assertEquals("", name.getText().toString());
    }

    @Test
    public void formIsBuiltAgainWhenTheScreenTurns() {
        merchantHome("0905118003", null);
        // Built directly rather than from the home's button, so the controller can recreate it as
        // a turned screen would.
        ActivityController<CreateNewOrderV2Activity> screen = Robolectric.buildActivity(CreateNewOrderV2Activity.class).setup();
        located(screen.get());
        // recreate replaces the form with a new instance; screen.get() below returns that
        // instance, which the rest of the test must use.
        screen.recreate();
        settle(() -> true);
        CreateNewOrderV2Activity form = screen.get();
        assertTrue(form.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof OrderForMeFragment);
        // Run again so that any alert from the new instance's position lookup is closed before
        // picking.
        located(form);
        pick(form, "Văn Miếu");
        type(form, R.id.txtOrderMessage, "Cakes");
        assertEquals(text(R.string.new_order_result_content_inform), submit(form));
        assertEquals("Cakes", newestOrder().getOrderMessage());
    }

    @Test
    public void orderSentAsTheScreenClosesIsMadeWithoutACrash() {
        merchantHome("0905118004", null);
        ActivityController<CreateNewOrderV2Activity> screen = Robolectric.buildActivity(CreateNewOrderV2Activity.class).setup();
        CreateNewOrderV2Activity form = screen.get();
        located(form);
        pick(form, "Văn Miếu");
        type(form, R.id.txtOrderMessage, "Noodles");
        form.findViewById(R.id.btnCreateOrder).performClick();
        screen.pause().stop().destroy();
        // The answer reaches the closed form's callback while the order is looked up.
        settle(() -> "Noodles".equals(newestOrder().getOrderMessage()));
        // One more turn lets anything still posted for the destroyed form run, so a crash there
        // would fail the test.
        settle(() -> true);
    }

    @Test
    public void editedOwnOrderShowsTheChangeMadeElsewhere() {
        merchantHome("0905118005", null);
        long id = newOrder("Tea for two");
        // Both static fields are set before buildActivity so the form opens this order for editing
        // rather than recreating it.
        CreateNewOrderV2Activity.editingOrder = serverOrder(id);
        CreateNewOrderV2Activity.isReCreateOrder = false;
        CreateNewOrderV2Activity form = Robolectric.buildActivity(CreateNewOrderV2Activity.class).setup().get();
        settle(() -> true);
        assertEquals("Tea for two", ((TextView) form.findViewById(R.id.txtOrderMessage)).getText().toString());
        // The same order is changed from another device; the server tells the app.
        MerchantOrder changed = serverOrder(id);
        ManageOrder edit = new ManageOrder();
        edit.setSessionId(AppConfig.session_id);
        edit.setOrderId(id);
        // The pickup fields are copied from the server's order so only the message and the ship
        // amount change.
        edit.setPickupAddress(changed.getPickupAddress());
        edit.setPickupLat(changed.getPickupLat());
        edit.setPickupLong(changed.getPickupLong());
        edit.setPickupDistrict(changed.getPickupDistrict());
        edit.setPickupTown(changed.getPickupTown());
        edit.setPickupPhone(changed.getPickupPhone());
        edit.setOrderMessage("Tea for three");
        edit.setShipAmount(20000);
        Answer<ResponseServer> done = answer();
        // Sent through createOrder with the order id set; a null errorMessage means the server
        // accepted it.
        ServiceUtils.createOrder(edit, done);
        assertEquals(null, done.await().errorMessage);
        DataNoti event = new DataNoti();
        event.setType("EditOrder");
        // The event carries only the order id, so the new message checked below must come from the
        // form fetching the order again.
        NotiOrder order = new NotiOrder();
        order.setOrderId(id);
        event.setOrder(order);
        ShadowAlertDialog.reset();
        EventBus.getDefault().post(event);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(text(R.string.order_was_changed), dialogMessage());
        assertEquals("Tea for three", ((TextView) form.findViewById(R.id.txtOrderMessage)).getText().toString());
    }
}
