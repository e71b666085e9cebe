/*
 * Checks the start button on the live home tab: the first click leads to the agreement, and once
 * it is accepted every later click goes straight to `LiveTitleActivity`. `opened()` pops the next
 * started intent without waiting and asserts its class, so each click must start the expected
 * screen synchronously.
 */
package com.belroria.eliveandroid.live.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** "Start live" on the live home tab: the agreement first, then straight to preparing. */
@RunWith(RobolectricTestRunner.class)
public class StartLiveTest {

    @Before
    public void setUp() {
        StubServer.reset();
        MainActivityTest.login("10001");
    }

    @Test
    public void startLiveAsksForTheAgreementOnceThenPrepares() throws Exception {
        Activity main = MainActivityTest.launch();
        View start = main.findViewById(R.id.tv_live);
        start.performClick();
        // The agreement screen is started for real so that its accept button can be clicked and
        // the choice stored.
        Activity agreement = MainActivityTest.start(opened(AgreementActivity.class));
        agreement.findViewById(R.id.tv_agree).performClick();
        opened(LiveTitleActivity.class);

        // The second click comes after the agreement is stored, so it must skip the agreement.
        start.performClick();
        opened(LiveTitleActivity.class);
    }

    private static android.content.Intent opened(Class<?> screen) {
        // No wait here. If nothing was started the intent is null and the test fails with a
        // `NullPointerException` instead of an assertion message.
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
