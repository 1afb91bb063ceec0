/*
 * Before each test a Dispatcher starts on the port of the first http_servers entry and the
 * socket_port resource. After each test it stops, together with the app's client, its taximeter
 * and two static singletons. The helpers drive the real UI: logIn fills the launcher's fields,
 * taps login, starts MainService by hand and builds MainActivity from the intent the launcher
 * fired. waitFor idles the main looper while polling a condition, and waitForLog uses it to watch
 * the Dispatcher's log.
 */
package com.cynorio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cynorio.dispatcher.Dispatcher;
import com.cynorio.service.MainService;
import com.cynorio.ui.activity.AuthActivity;
import com.cynorio.ui.activity.MainActivity;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

/**
 * Runs the app under Robolectric against the dispatcher stand-in, started on the ports of the
 * app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Robolectric gives each test a fresh application, and this field holds it.
     */
    protected final App app = (App) RuntimeEnvironment.getApplication();
    protected Dispatcher dispatcher;

    @Before
    public void startDispatcher() throws Exception {
        // Uri.getPort gives -1 when the URL names no port. socket_port must be a decimal string,
        // or parseInt throws.
        dispatcher = Dispatcher.start(serverPort(0), Integer.parseInt(app.getString(R.string.socket_port)));
    }

    @After
    public void stopDispatcher() throws Exception {
        // The app's client and taximeter are stopped before the Dispatcher is.
        app.getClient().disconnect();
        app.getTaximeter().stop();
        dispatcher.stop();
        // The default bus and Picasso outlive the test's application and its threads; the next
        // application makes fresh ones.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
    }

    protected int serverPort(int index) {
        return Uri.parse(app.getResources().getStringArray(R.array.http_servers)[index]).getPort();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs posted main-thread work before each check, so a condition that already
            // holds passes on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The short sleep lets background threads make progress between polls.
            Thread.sleep(10);
        }
    }

    /** Logs in from the launcher as a driver would and returns the main screen. */
    protected MainActivity logIn(String callSign, String password) throws Exception {
        // setup takes the launcher through create, start and resume, so its views exist before
        // typing.
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        type(auth, R.id.auth_editText_login, callSign);
        type(auth, R.id.auth_editText_password, password);
        auth.findViewById(R.id.auth_button_login).performClick();
        runStartedService();
        // peek leaves the intent queued. getNextStartedActivity then takes it, and MainActivity is
        // built from the launcher's own intent.
        waitFor("the main screen", () -> shadowOf(auth).peekNextStartedActivity() != null);
        Intent intent = shadowOf(auth).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Android would start the service the app asked for; Robolectric leaves that to the test. */
    protected void runStartedService() {
        // Takes the oldest service intent the app asked for; the assert fails the test if there is
        // none.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        // Runs create, then one start command with flags 0 and start id 1.
        Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idles after the tap so work the click posted has run. type does not idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Idling first lets pending fragment transactions commit, since DialogFragment.show
        // commits asynchronously. The result is null if no fragment carries the class's simple
        // name as its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
    }

    /** Waits until the stand-in has logged a line containing the text. */
    protected void waitForLog(String text) throws Exception {
        waitFor("log line " + text, () -> {
            // The list is read under its own lock so it isn't iterated while another thread
            // changes it.
            synchronized (dispatcher.logLines) {
                for (String line : dispatcher.logLines) {
                    if (line.contains(text)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }
}
