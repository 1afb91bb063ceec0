/*
 * Walks a new driver through the registration screens, from the auth screen to the end screen,
 * against the test dispatcher. step performs the usual action for whatever screen it gets and
 * returns the screen that action opens, through next, which builds the activity from the intent
 * the current one started. walk repeats step until it reaches the target class, so a test can
 * start from any point in the flow. refused checks that bad input gives a toast and starts
 * nothing, and count and smsCode read the dispatcher's log to check what the server received and
 * to fetch the code it sent.
 */
package com.cynorio;

import static org.junit.Assert.*;
import static com.cynorio.R.id.*;
import static com.cynorio.R.string.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.cynorio.dispatcher.Dispatcher;
import com.cynorio.ui.activity.*;
import com.cynorio.ui.activity.registration.*;
import com.google.gson.JsonArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import java.time.Duration;
import java.util.regex.Pattern;

public class RegistrationTest extends AppTestCase {

    @Test
    public void severalCompaniesNeedAChoice() throws Exception {
        // With two companies, tapping choose before picking one only warns; step then picks the
        // first and moves on to the phone screen.
        Activity a = step(auth());
        companies(a);
        tap(a, registration_button_choose_company);
        toast(registration_choose_company_warning);
        assertTrue(step(a) instanceof RegistrationAddPhoneNumberActivity);
        // Picking the first company stores a logo path ending in front.png; when the first is
        // removed, the remaining company gives back.png.
        assertTrue(app.getPreferences().getPrefRegCompanyLogo().endsWith("/images/front.png"));
    }

    @Test
    public void singleCompanySkipsTheList() throws Exception {
        // Removing one entry leaves a single company, which the screen picks by itself and moves
        // straight on.
        dispatcher.data.getAsJsonArray("companies").remove(0);
        Activity choose = step(auth());
        assertTrue(next(choose) instanceof RegistrationAddPhoneNumberActivity);
        // so that back from the phone entry leaves registration instead of skipping here again
        assertTrue(choose.isFinishing());
        assertTrue(app.getPreferences().getPrefRegCompanyLogo().endsWith("/images/back.png"));
    }

    @Test
    public void chooseBeforeTheCompaniesArriveWarns() throws Exception {
        // With the dispatcher stopped the list never fills, so nothing can be chosen and choose
        // only warns.
        dispatcher.stop();
        tap(step(auth()), registration_button_choose_company);
        toast(registration_choose_company_warning);
    }

    @Test
    public void phoneRequestsTheCode() throws Exception {
        Activity a = walk(auth(), RegistrationAddPhoneNumberActivity.class);
        // "999 111" is too short and is refused; step then enters "999 111 22 33", which is stored
        // formatted as +7 (999) 111-22-33, and exactly one sms log line shows the code was
        // requested once.
        refused(a, registration_editText_phone, "999 111", registration_button_send_phone, enter_phone_error);
        assertTrue(step(a) instanceof RegistrationReceiveCodeActivity);
        assertEquals("+7 (999) 111-22-33", app.getPreferences().getPrefDriverRegPhone());
        assertEquals(1, count("sms to +7 (999) 111-22-33"));
    }

    @Test
    public void onlyTheRightCodeGoesOn() throws Exception {
        Activity a = walk(auth(), RegistrationReceiveCodeActivity.class);
        int code = registration_editText_code, verify = registration_button_verify;
        // Blank, too short and wrong codes each get their own message and start nothing; only the
        // code step reads from the log goes on.
        refused(a, code, " ", verify, enter_code);
        refused(a, code, "123", verify, code_length);
        refused(a, code, "00000", verify, request_code_validation_exeption);
        assertTrue(step(a) instanceof RegistrationAddNameActivity);
    }

    @Test
    public void codeTheRestartedServerForgotIsRefused() throws Exception {
        Activity a = walk(auth(), RegistrationReceiveCodeActivity.class);
        // The code is read from the log before the restart; the new dispatcher on serverPort(0)
        // with the same socket port refuses it, and the verify button shows its initial label
        // again.
        String code = smsCode();
        dispatcher.stop();
        dispatcher = Dispatcher.start(serverPort(0), Integer.parseInt(app.getString(socket_port)));
        refused(a, registration_editText_code, code, registration_button_verify, request_code_validation_exeption);
        assertEquals(a.getString(step_two_verify_phone), text(a, registration_button_verify));
    }

    @Test
    public void repeatCodeAfterCountdown() throws Exception {
        Activity a = walk(auth(), RegistrationReceiveCodeActivity.class);
        // repeat sends a second code request, which restarts the countdown: after 21 s it reads
        // 00:09, so it lasts 30 s, and the repeat button stays hidden and disabled; after 9 s more
        // it is back and the timer is gone.
        View repeat = repeat(a);
        clock(21000);
        assertEquals("New code in 00:09", text(a, textView_countdown_timer));
        assertFalse(repeat.isEnabled() || repeat.getVisibility() == View.VISIBLE);
        clock(9000);
        assertTrue(repeat.isEnabled() && repeat.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(textView_countdown_timer).getVisibility());
        // The code sent after the repeat is the last one in the log, which is the one smsCode
        // reads.
        assertTrue(step(a) instanceof RegistrationAddNameActivity);
    }

    @Test
    public void nameIsSent() throws Exception {
        Activity a = walk(auth(), RegistrationAddNameActivity.class);
        refused(a, registration_editText_name, " ", registration_button_add_name, enter_name_error);
        assertTrue(step(a) instanceof RegistrationAddRefererActivity);
        // The closing brace matches the end of the logged value, so a longer name would not count.
        assertEquals(1, count("name=Ann Lee}"));
    }

    @Test
    public void referrerMustBeAKnownDriver() throws Exception {
        Activity a = walk(auth(), RegistrationAddRefererActivity.class);
        int phone = referrerPhoneEditText, add = registration_button_add_ref_number;
        // A phone with letters fails locally and sends nothing; a well-formed number the
        // dispatcher does not know is refused by it, so exactly one referrer request is logged
        // before step enters a known one.
        refused(a, phone, "912 345-XX-89", add, enter_phone_error);
        refused(a, phone, "900 000-00-00", add, request_referrer_error);
        assertEquals(a.getString(button_further), text(a, add));
        assertEquals(1, count("/registration/referrer"));
        assertTrue(step(a) instanceof RegistrationChooseDriverGroupActivity);
    }

    @Test
    public void referrerCanBeSkipped() throws Exception {
        Activity a = walk(auth(), RegistrationAddRefererActivity.class);
        // Skipping moves on without any referrer request.
        tap(a, reg_without_referrer_button);
        assertTrue(next(a) instanceof RegistrationChooseDriverGroupActivity);
        assertEquals(0, count("/registration/referrer"));
    }

    @Test
    public void noDriverGroupNoRegistration() throws Exception {
        // An empty group list before login; walk stops at the group screen without step waiting
        // for groups, and complete then only toasts and sends no completion request.
        dispatcher.data.add("driverGroups", new JsonArray());
        Activity a = walk(auth(), RegistrationChooseDriverGroupActivity.class);
        tap(a, registration_button_complete);
        toast(registration_add_driver_group_error);
        assertEquals(0, count("/registration/complete"));
    }

    @Test
    public void completeShowsCallSignAndLogo() throws Exception {
        Activity a = walk(auth(), RegistrationEndActivity.class);
        // The call sign and password are read from their labels by keeping digits only, and
        // checkLogin confirms the dispatcher accepts that pair.
        String callSign = text(a, step_eight_driver_id).replaceAll("\\D", "");
        // The log shows the first company as company 1 and the spinner's position 1 as group 2.
        assertEquals(1, count("driver " + callSign + ": Ann Lee, +7 (999) 111-22-33, company 1, group 2"));
        assertTrue(dispatcher.checkLogin(callSign, text(a, step_eight_driver_auth_pass).replaceAll("\\D", "")));
        ImageView logo = a.findViewById(logo_imageView);
        // The logo loads asynchronously; each poll moves the clock 300 ms until the drawable is
        // 200 px wide.
        waitFor("the logo", () -> {
            clock(300);
            return logo.getDrawable().getIntrinsicWidth() == 200;
        });
    }

    @Test
    public void endFillsAWorkingLogin() throws Exception {
        Activity end = walk(auth(), RegistrationEndActivity.class);
        String callSign = text(end, step_eight_driver_id).replaceAll("\\D", "");
        // On the end screen step taps end registration and returns the auth screen, which must
        // already hold the new call sign.
        Activity a = step(end);
        assertEquals(callSign, text(a, auth_editText_login));
        tap(a, auth_button_login);
        // The login button starts a service, and runStartedService must run it before MainActivity
        // opens.
        runStartedService();
        assertTrue(next(a) instanceof MainActivity);
    }

    @Test
    public void requestsFailOver() throws Exception {
        dispatcher.stop();
        // Same flow, including a code repeat, but with the dispatcher on serverPort(1); the
        // requests must still reach the end screen.
        dispatcher = Dispatcher.start(serverPort(1), Integer.parseInt(app.getString(socket_port)));
        Activity a = walk(auth(), RegistrationReceiveCodeActivity.class);
        repeat(a);
        walk(a, RegistrationEndActivity.class);
    }

    private View repeat(Activity a) throws Exception {
        // The uuid is captured before the click; a changed uuid in preferences is the sign the new
        // code request was answered.
        String uuid = app.getPreferences().getPrefDriverUuid();
        View repeat = a.findViewById(button_repeat_request_code);
        repeat.performClick();
        waitFor("a new code", () -> !uuid.equals(app.getPreferences().getPrefDriverUuid()));
        return repeat;
    }

    private Activity auth() {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(AuthActivity.class).setup().get();
    }

    private Activity walk(Activity a, Class<?> to) throws Exception {
        // Recursion stops only when a screen of class to appears; a screen that never leads there
        // fails in next's wait.
        return to.isInstance(a) ? a : walk(step(a), to);
    }

    /** A new driver's action on the screen; returns the screen it opens. */
    private Activity step(Activity a) throws Exception {
        if (a instanceof AuthActivity) {
            tap(a, auth_button_register);
        } else if (a instanceof RegistrationChooseCompanyActivity) {
            // The list must have both companies laid out before the first is clicked.
            companies(a).getChildAt(0).performClick();
            tap(a, registration_button_choose_company);
        } else if (a instanceof RegistrationAddPhoneNumberActivity) {
            enter(a, registration_editText_phone, "999 111 22 33", registration_button_send_phone);
        } else if (a instanceof RegistrationReceiveCodeActivity) {
            enter(a, registration_editText_code, smsCode(), registration_button_verify);
        } else if (a instanceof RegistrationAddNameActivity) {
            enter(a, registration_editText_name, "Ann Lee", registration_button_add_name);
        } else if (a instanceof RegistrationAddRefererActivity) {
            // A known driver's phone, unlike the number refused in referrerMustBeAKnownDriver.
            enter(a, referrerPhoneEditText, "912 345-67-89", registration_button_add_ref_number);
        } else if (a instanceof RegistrationChooseDriverGroupActivity) {
            Spinner groups = a.findViewById(registration_spinner_driver_group);
            // Position 1 is the second of the two groups, which the dispatcher logs as group 2.
            waitFor("groups", () -> groups.getCount() == 2);
            groups.setSelection(1);
            tap(a, registration_button_complete);
        } else {
            // Any other screen is handled as the end screen.
            tap(a, registration_button_end_registration);
        }
        return next(a);
    }

    private Activity next(Activity a) throws Exception {
        // peek leaves the intent queued and getNextStartedActivity then takes it, so a second next
        // on the same screen waits for a new start.
        waitFor("next", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The class comes from the intent's component and the intent is passed in, so its extras
        // reach the new screen.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private RecyclerView companies(Activity a) throws Exception {
        RecyclerView list = a.findViewById(companies_recyclerview);
        // getChildCount counts laid-out child views, so this waits for both companies to be shown,
        // not just loaded.
        waitFor("companies", () -> list.getChildCount() == 2);
        return list;
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Every tap advances the main looper by one second so posted and delayed work, toasts
        // included, runs before the next check.
        clock(1000);
    }

    private static void clock(long ms) {
        // idleFor moves the looper clock forward by ms and runs each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void enter(Activity a, int field, String text, int button) {
        type(a, field, text);
        tap(a, button);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void toast(int message) throws Exception {
        String expected = app.getString(message);
        // Only the latest toast is compared, so an older toast with the same text satisfies it
        // only while nothing newer has been shown.
        waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void refused(Activity a, int field, String text, int button, int message) throws Exception {
        enter(a, field, text, button);
        toast(message);
        // peek is used so a queued start is seen without being consumed.
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    private int count(String text) {
        // The text is quoted so it matches literally, and limit -1 keeps trailing empty parts:
        // "ab-ab" split on "ab" gives "", "-", "", so 3 parts and 2 matches; without -1 the
        // trailing part drops and the count would be 1.
        return dispatcher.logLines.toString().split(Pattern.quote(text), -1).length - 1;
    }

    private String smsCode() {
        String log = dispatcher.logLines.toString();
        // Adding 7 skips the characters of ": code ", so at points at the code, and four
        // characters are taken from the last such line.
        int at = log.lastIndexOf(": code ") + 7;
        return log.substring(at, at + 4);
    }
}
