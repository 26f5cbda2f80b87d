/*
 * Robolectric tests of the profile screen against a local backend. Each test signs a user in,
 * opens `ProfileActivity`, and edits the name, email, birth date wheels and photo. It then saves
 * and checks the toasts, the backend's stored profile, the stored user and the name shown on the
 * home screen. `open` waits until `linearBox` is visible, so the loaded fields can be read. `save`
 * waits until `btn_save` is visible again, so the server's answer has arrived.
 */
package com.norrivex.zavosh.sepita;

import static com.norrivex.zavosh.sepita.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.*;

import com.norrivex.zavosh.sepita.view.activity.*;

import java.io.FileOutputStream;

import backend.BackendServer;
import io.blackbox_vision.wheelview.view.WheelView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String PHONE = "09121234567";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void editsAndSavesTheProfileAndTheDrawerAndStoredUserFollow() throws Exception {
        TestSupport.signIn(PHONE, "Ali");
        // The storage permission is granted before the photo is chosen.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = open();
        // The phone number is shown in Persian digits.
        assertEquals("Ali ۰۹۱۲۱۲۳۴۵۶۷", text(profile, R.id.ET_input_name) + " " + text(profile, R.id.et_PhoneNumber));
        type(profile, "Reza Ahmadi", "reza@example.com");
        ((Spinner) profile.findViewById(R.id.Spinner_category)).setSelection(1);
        // Wheel positions count from zero. Year 50 saves as 1370, month 6 as مهر, the seventh
        // month, and day 14 as 15. With the same scale, year 60 in a later test gives 1380, and
        // year 46 gives 1366.
        pickDate(profile, 50, 6, 14, R.id.confirmBtn);
        profile.findViewById(R.id.choosePic).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Returning a picked image starts a crop activity. The test writes a 300×300 JPEG to the
        // crop's output path before answering OK, and the loaded photo's width of 300 is checked
        // at the end.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
        save(profile);

        assertEquals("اطلاعات شما با موفقیت ذخیره شد", ShadowToast.getTextOfLatestToast());
        // The regex also expects gender male, after spinner position 1 was chosen, and an image
        // URL starting with http.
        assertTrue(BackendServer.profile(PHONE).matches(".*\"fullName\":\"Reza Ahmadi\".*\"email\":\"reza@example.com\",\"gender\":\"male\","
                + "\"birthDate\":\"1370/مهر/15\".*\"imageUrl\":\"http.*"));
        // The last logged Answers event must be Update Profile, with the photo marked as changed.
        assertTrue(String.valueOf(Answers.getInstance().getLoggedEvents()).endsWith("name=Update Profile, attributes={Is Change Photo=true}}]"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The null check allows for the drawer's name view not yet existing.
        idleUntil(() -> home.findViewById(R.id.tv_fullName) != null && "Reza Ahmadi".equals(text(home, R.id.tv_fullName)));
        ProfileActivity again = open();
        // `date` joins year, month and day with no separators.
        assertEquals("1370مهر15", date(again));
        assertTrue(new AppPreferences().getUserObject(app).contains("{\"fullName\":\"Reza Ahmadi\",\"cellNumber\":\"" + PHONE));
        Drawable photo = ((ImageView) again.findViewById(R.id.iv_profile)).getDrawable();
        // The drawable is drawn once, and the test then waits until the 300-wide cropped image is
        // in it.
        photo.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        idleUntil(() -> photo.getIntrinsicWidth() == 300);
    }

    @Test
    public void anEmptyNameIsRefusedHereAndABadEmailByTheServer() {
        TestSupport.signIn(PHONE, "Ali");
        ProfileActivity profile = type(open(), "", "");
        // An empty name is refused before any request, so no wait is needed.
        profile.findViewById(R.id.btn_save).performClick();
        assertEquals("لطفا نام خود را وارد کنید.", ShadowToast.getTextOfLatestToast());
        // The bad email reaches the server, which refuses it, and the stored name stays Ali.
        save(type(profile, "Reza", "reza@"));
        assertEquals("ایمیل وارد شده معتبر نیست", ShadowToast.getTextOfLatestToast());
        assertTrue(BackendServer.profile(PHONE).contains("\"fullName\":\"Ali\""));
    }

    @Test
    public void theBirthDateWheelsOfferDay31OnlyInTheFirstSixMonths() {
        TestSupport.signIn(PHONE, "Ali");
        ProfileActivity profile = open();
        // Month 0 is فروردین and day 30 gives 31. In month 7, آبان, the same day position gives
        // 30, so day 31 is not offered. A cancel then leaves the date as it was.
        pickDate(profile, 60, 0, 30, R.id.confirmBtn);
        assertEquals("1380فروردین31", date(profile));
        pickDate(profile, 60, 7, 30, R.id.confirmBtn);
        assertEquals("1380آبان30", date(profile));
        pickDate(profile, 10, 1, 3, R.id.cancel_Btn);
        assertEquals("1380آبان30", date(profile));
    }

    @Test
    public void day31IsOfferedOnTheOpeningMonthAndAStored31stIsKept() {
        String token = TestSupport.signIn(PHONE, "Ali");
        ProfileActivity profile = open();
        profile.findViewById(R.id.linearLayout_date).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.day_loop)).setSelectedItem(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        assertTrue(date(profile).endsWith("فروردین31"));

        // A birth date on the 31st of مرداد is stored through the backend. Turning only the year
        // to 1366 must keep the 31st.
        TestSupport.result("profile", token, "{'fullName':'Ali','birthDate':'1368/مرداد/31'}");
        ProfileActivity again = open();
        again.findViewById(R.id.linearLayout_date).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.year_loop)).setSelectedItem(46);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        save(again);
        assertTrue(BackendServer.profile(PHONE).contains("\"birthDate\":\"1366/مرداد/31\""));
    }

    @Test
    public void loadAndSaveLogInAgainOnStatus16AndOn401() {
        // Status 16 on both the load and the save.
        BackendServer.expireToken(TestSupport.signIn(PHONE, "Ali"));
        save(type(open(), "Sara", ""));
        assertTrue(BackendServer.profile(PHONE).contains("\"fullName\":\"Sara\""));
        // The unknown token gets HTTP 401, and both the load and the save must still succeed.
        new AppPreferences().setLoginToken(app, "unknown-token");
        save(type(open(), "Reza", ""));
        assertTrue(BackendServer.profile(PHONE).contains("\"fullName\":\"Reza\""));

        // a refused login: its message, and save can be pressed again
        ProfileActivity profile = type(open(), "Mina", "");
        BackendServer.expireToken(new AppPreferences().getLoginToken(app));
        // With activation code 0 stored, the new login is refused. `save` still returns, because
        // it waits only for the button to show again.
        new AppPreferences().setUserObject(app, "{\"cellNumber\":\"" + PHONE + "\",\"activationCode\":\"0\"}");
        save(profile);
        assertEquals("شماره تلفن یا کد ورود اشتباه است", ShadowToast.getTextOfLatestToast());
    }

    private static ProfileActivity open() {
        // `setup` creates, starts and resumes the activity; `loaded` then waits for its fields.
        return loaded(Robolectric.buildActivity(ProfileActivity.class).setup().get());
    }

    private static ProfileActivity loaded(ProfileActivity profile) {
        idleUntil(() -> profile.findViewById(R.id.linearBox).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static ProfileActivity type(ProfileActivity profile, String name, String email) {
        ((TextView) profile.findViewById(R.id.ET_input_name)).setText(name);
        ((TextView) profile.findViewById(R.id.et_email)).setText(email);
        return profile;
    }

    private static void save(ProfileActivity profile) {
        profile.findViewById(R.id.btn_save).performClick();
        // Save hides the button while its request runs. The button showing again means the answer
        // has been handled.
        idleUntil(() -> profile.findViewById(R.id.btn_save).getVisibility() == View.VISIBLE);
    }

    /** Opens the date dialog, turns the year, month and day wheels, then presses a button. */
    private static void pickDate(ProfileActivity profile, int year, int month, int day, int button) {
        profile.findViewById(R.id.linearLayout_date).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year_loop)).setSelectedItem(year);
        ((WheelView) dialog.findViewById(R.id.month_loop)).setSelectedItem(month);
        ((WheelView) dialog.findViewById(R.id.day_loop)).setSelectedItem(day);
        dialog.findViewById(button).performClick();
    }

    private static String date(Activity profile) {
        return text(profile, R.id.tv_year) + text(profile, R.id.tv_month) + text(profile, R.id.tv_day);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
