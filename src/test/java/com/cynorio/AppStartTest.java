/*
 * Logs in as call sign "101" through the launcher, waits for the Dispatcher log line "packet 2
 * from ?", then checks that preferences hold that login.
 */
package com.cynorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.cynorio.ui.activity.MainActivity;

import org.junit.Test;

public class AppStartTest extends AppTestCase {

    @Test
    public void launcherLogsInToTheMainScreen() throws Exception {
        MainActivity main = logIn("101", "1234");
        assertNotNull(main);
        waitForLog("packet 2 from ?");
        assertEquals("101", app.getPreferences().getLogin());
    }
}
