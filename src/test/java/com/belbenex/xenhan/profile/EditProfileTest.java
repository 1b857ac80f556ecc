/*
 * Drives the profile editor end to end through the app's own screens: signing in, opening the
 * editor from the main screen's drawer, typing into its fields, answering its permission requests,
 * pickers and alerts, then checking both the screen and what the server stored. Each test signs in
 * one or more users first; the user signed in last is the one whose profile the editor shows.
 * Shared host steps come from ProfileTestCase. Those include opening screens, reading and typing
 * field text, and waiting for alerts. Server state is read back through ServiceUtils calls whose
 * Answer is awaited before its body is used.
 */
package com.belbenex.xenhan.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.activity.register.EditProfileActivity;
import com.belbenex.xenhan.dialog.CropImageDialog;
import com.belbenex.xenhan.merchant.CreateOrderTest;
import com.belbenex.xenhan.model.BaseUser;
import com.belbenex.xenhan.model.User;
import com.belbenex.xenhan.model.request.LoginRequest;
import com.belbenex.xenhan.model.response.ResponseGetUserProfile;
import com.belbenex.xenhan.model.response.ResponseLogin;
import com.belbenex.xenhan.network.ServiceUtils;
import com.belbenex.xenhan.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends ProfileTestCase {

    @Test
    public void editsTheProfileWithACroppedAvatarAndAnInviter() throws Exception {
        // The inviter signs in first so her account exists on the server; Lan signs in after her
        // and so is the user the editor opens on, as the phone check below confirms.
        User inviter = signIn("Minh", "0903000101", 1);
        User me = signIn("Lan", "0903000102", 1);
        final EditProfileActivity edit = openEditProfile();
        assertEquals("0903000102", text(edit, R.id.edit_userPhone));

        // The avatar: the camera permission first, then the pick dialog, the gallery and the crop.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Because the camera permission was just denied, the avatar click has to request it;
        // allowWhenAsked grants it when the screen asks, and only then does the pick dialog
        // appear.
        allowWhenAsked(edit, R.id.userAvatarImage, Manifest.permission.CAMERA, 254);
        android.support.v7.app.AlertDialog pick = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the pick dialog is the one that starts the gallery, as the GET_CONTENT check
        // below confirms.
        pick.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The picture is 200 by 100, so an avatar bitmap 100 wide can only be the cropped image
        // and not the original.
        BufferedImage picture = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        picture.getGraphics().setColor(Color.RED);
        picture.getGraphics().fillRect(0, 0, 100, 100);
        File photo = new File(app.getCacheDir(), "photo.png");
        ImageIO.write(picture, "png", photo);
        // The gallery result carries a file Uri of the written PNG, which is what makes the screen
        // open its crop dialog.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Dialog crop = ShadowDialog.getLatestDialog();
        assertTrue(crop instanceof CropImageDialog);
        crop.findViewById(R.id.button_ok).performClick();
        // Pressing OK must close the crop dialog before the cropped bitmap is set on the avatar
        // asynchronously, which is why the avatar check below polls.
        assertFalse(crop.isShowing());
        final ImageView avatar = (ImageView) edit.findViewById(R.id.userAvatarImage);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return avatar.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 100;
            }
        });

        // The form, with a mistyped email first: nothing is sent until it is mended.
        type(edit, R.id.edit_userName, "Lan Nguyen");
        // This address has no "@", so saving must be refused with the email error, and nothing is
        // sent to the server.
        type(edit, R.id.edit_email, "lan.example.com");
        edit.findViewById(R.id.gender_female).performClick();
        edit.findViewById(R.id.button_save_profile).performClick();
        assertEquals(edit.getString(R.string.edit_pr_vld_email_error), text(edit, R.id.userEmail_error));
        type(edit, R.id.edit_email, "lan0903@example.com");
        // Typing a known phone makes the screen look up its owner and fill her name in; the save
        // waits for that so the inviter goes out with the profile.
        type(edit, R.id.introducerPhoneText, "0903000101");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(edit, R.id.introducerNameText).equals("Minh");
            }
        });
        edit.findViewById(R.id.button_save_profile).performClick();
        // The success alert must be confirmed, and the looper idled, before the screen finishes.
        awaitAlert(edit.getString(R.string.edit_pr_update_ok)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());
        // After a save the kept user's avatar is a local file Uri of the cropped image; it is read
        // here before the main screen is restarted.
        String cropped = AppConfig.user.getUserAvatar();
        // Taking the main screen through a full restart makes it refill the drawer, which proves
        // the new name was kept locally.
        main.pause().stop().restart().start().resume();
        assertEquals("Lan Nguyen", text(main.get(), R.id.drawerUserNameText));
        assertTrue(cropped.startsWith("file://"));

        // The server holds the new profile and serves the cropped avatar back.
        Answer<ResponseGetUserProfile> stored = new Answer<ResponseGetUserProfile>() { };
        ServiceUtils.getUserProfile(me.getUserId(), stored);
        BaseUser user = stored.await().body.getUser();
        assertEquals("Lan Nguyen", user.getUserName());
        assertEquals("lan0903@example.com", user.getEmail());
        // The female gender button is stored as 0.
        assertEquals(0, user.getGender());
        assertEquals(inviter.getUserId(), user.getInviter().getUserId());
        assertTrue(user.getUserAvatar().startsWith(server.getUrl() + "images/"));
        try (InputStream in = new URL(user.getUserAvatar()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(cropped.substring(7)).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void profileFormShowsEachCheckAndClearsItLater() {
        signIn("Hoa", "0903000111", 1);
        EditProfileActivity edit = openEditProfile();
        View save = edit.findViewById(R.id.button_save_profile);

        // An empty name shows the empty-name error.
        type(edit, R.id.edit_userName, "");
        save.performClick();
        assertEquals(edit.getString(R.string.edit_pr_vld_name_empty), text(edit, R.id.userName_error));
        // This 25-character name gets the too-long error, while the 5-digit phone and the address
        // that ends at "@" each get their own error from the same save.
        type(edit, R.id.edit_userName, "Nguyen Thi Hoa Phuong Mai");
        type(edit, R.id.edit_userPhone, "12345");
        type(edit, R.id.edit_email, "hoa@");
        save.performClick();
        assertEquals(edit.getString(R.string.edit_pr_vld_name_long), text(edit, R.id.userName_error));
        assertEquals(edit.getString(R.string.edit_pr_vld_phone_error), text(edit, R.id.userPhone_error));
        assertEquals(edit.getString(R.string.edit_pr_vld_email_error), text(edit, R.id.userEmail_error));
        // About four seconds later the name and phone errors have cleared themselves.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        assertEquals("", text(edit, R.id.userName_error));
        assertEquals("", text(edit, R.id.userPhone_error));

        type(edit, R.id.edit_userName, "Hoa");
        // With both phone and email empty the fields pass their own checks, and the refusal is
        // shown as an alert instead.
        type(edit, R.id.edit_userPhone, "");
        type(edit, R.id.edit_email, "");
        save.performClick();
        assertEquals(edit.getString(R.string.error_empty_phone_and_email), alert());
    }

    @Test
    public void inviterMustBeKnownNotBlockedAndNotYourself() throws Exception {
        signIn("Bao", "0903000121", 1);
        // The first user's session is kept to act as the merchant in deliverAndRate, and the
        // second user's session, read after signing in, acts as the shipper.
        String merchant = AppConfig.session_id;
        User blocked = signIn("Cuong", "0903000122", 2);
        // Five deliveries rated -1 by the merchant are what leave Cuong blocked as an inviter.
        for (int i = 0; i < 5; i++) {
            deliverAndRate(merchant, AppConfig.session_id, blocked.getUserId(), -1, "late");
        }
        signIn("Dung", "0903000123", 1);
        final EditProfileActivity edit = openEditProfile();

        // A blocked inviter is refused with an alert, and his phone is wiped from the field.
        type(edit, R.id.introducerPhoneText, "0903000122");
        awaitAlert(edit.getString(R.string.introducer_is_blocked));
        assertEquals("", text(edit, R.id.introducerPhoneText));
        // Dung's own phone is refused as an inviter, and no name is filled in.
        type(edit, R.id.introducerPhoneText, "0903000123");
        awaitAlert(edit.getString(R.string.introducer_is_yourself));
        assertEquals("", text(edit, R.id.introducerNameText));

        // A number nobody has: the save is refused rather than the inviter dropped.
        type(edit, R.id.introducerPhoneText, "0903000129");
        // Idling lets the lookup of the unknown phone finish before the save is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        edit.findViewById(R.id.button_save_profile).performClick();
        assertEquals(edit.getString(R.string.please_choose_introducer), alert());
        assertFalse(edit.isFinishing());
    }

    /** The inviter as the contacts app shares her. */
    public static class InviterContact extends CreateOrderTest.Contacts {
        /**
         * The phone comes with dashes, and the test expects it to find Giang, whose number is
         * 0903118001, so the screen must match it without the dashes.
         */
        @Override
        protected String number() {
            return "0903-118-001";
        }
    }

    @Test
    public void inviterFromContactsOnceAllowedIsDroppedWhenThePhoneNoLongerNamesHer() {
        signIn("Giang", "0903118001", 1);
        signIn("Hieu", "0903118002", 1);
        final EditProfileActivity edit = openEditProfile();
        // Registers InviterContact as the contacts provider that the contacts pick result is read
        // from.
        Robolectric.setupContentProvider(InviterContact.class, ContactsContract.AUTHORITY);
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        // READ_CONTACTS is denied first, so the inviter button must request it before it starts
        // the contacts picker.
        allowWhenAsked(edit, R.id.introducerPhoneBtn, Manifest.permission.READ_CONTACTS, 253);
        ShadowActivity.IntentForResult contacts = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, contacts.intent.getAction());
        shadowOf(edit).receiveResult(contacts.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // The picked contact's phone resolves to Giang, so her name fills the inviter field.
        waitFor(() -> text(edit, R.id.introducerNameText).equals("Giang"));

        // The phone is shortened: it names nobody, so the save is refused.
        type(edit, R.id.introducerPhoneText, "0903");
        // Clearing earlier dialogs makes alert() read only the alert from this save.
        ShadowDialog.reset();
        edit.findViewById(R.id.button_save_profile).performClick();
        assertEquals(edit.getString(R.string.please_choose_introducer), alert());
    }

    @Test
    public void changesThePasswordAfterAWrongOldOne() {
        signIn("Tuan", "0903000131", 1);
        EditProfileActivity edit = openEditProfile();
        // Switching to the password tab hides the profile form and shows the password form.
        edit.findViewById(R.id.changePasswordBtn).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.changePasswordLayout).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.editProfileLayout).getVisibility());

        // A wrong old password passes the screen's own checks but is refused by the server with an
        // alert.
        submitPassword(edit, "secret9", "newpass1", "newpass1");
        awaitAlert(edit.getString(R.string.error_wrong_old_pass));
        // Signed-in accounts in these tests have the password "secret1", as this second,
        // successful try shows.
        submitPassword(edit, "secret1", "newpass1", "newpass1");
        awaitAlert(edit.getString(R.string.change_password_successfull)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());

        // Logging in again with the new password proves the server changed it.
        LoginRequest login = new LoginRequest();
        login.setPhone("0903000131");
        login.setPassword("newpass1");
        Answer<ResponseLogin> answer = new Answer<ResponseLogin>() { };
        ServiceUtils.loginCustomerAccount(login, answer);
        assertEquals("Tuan", answer.await().body.getUser().getUserName());
    }

    @Test
    public void passwordChecksRunInOrder() {
        signIn("Vinh", "0903000141", 1);
        EditProfileActivity edit = openEditProfile();
        // The empty-field message is the field's hint, a space, then error_not_empty.
        String notEmpty = " " + edit.getString(R.string.error_not_empty);
        assertEquals(edit.getString(R.string.old_password_hint) + notEmpty, submitPassword(edit, "", "", ""));
        // With every field filled except the new password, the new-password check fires first,
        // even though the retype "x" would fail later checks.
        assertEquals(edit.getString(R.string.new_password_hint) + notEmpty, submitPassword(edit, "secret1", "", "x"));
        assertEquals(edit.getString(R.string.repeat_password_hint) + notEmpty, submitPassword(edit, "secret1", "abc12", ""));
        // "abc12" is 5 characters; the length error wins over the retype mismatch, so length is
        // checked first.
        assertEquals(edit.getString(R.string.wrong_lenght_password), submitPassword(edit, "secret1", "abc12", "abc13"));
        // A new password equal to the old one is refused before the retype is compared.
        assertEquals(edit.getString(R.string.error_newpass_like_oldpass), submitPassword(edit, "secret1", "secret1", "x"));
        // Only when every earlier check passes does the mismatch between new and retyped passwords
        // show.
        assertEquals(edit.getString(R.string.error_wrong_repeat_password), submitPassword(edit, "secret1", "newpass1", "newpass2"));
    }

    /** Fills the password tab and presses OK; the alert it shows at once, if any. */
    private static String submitPassword(EditProfileActivity edit, String old, String newPass, String retype) {
        // Clearing dialogs first makes the result null when this press shows no alert, instead of
        // an earlier alert.
        ShadowDialog.reset();
        type(edit, R.id.oldPasswordText, old);
        type(edit, R.id.newPasswordText, newPass);
        type(edit, R.id.retypePasswordText, retype);
        edit.findViewById(R.id.okLayout).performClick();
        return alert();
    }
}
