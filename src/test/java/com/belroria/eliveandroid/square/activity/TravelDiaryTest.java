package com.belroria.eliveandroid.square.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belroria.eliveandroid.MainActivityTest;
import com.belroria.eliveandroid.R;
import com.belroria.eliveandroid.Waits;
import com.belroria.eliveandroid.square.entity.TripEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.InteractionRoutes;
import stubserver.StubServer;

/** The travel diary: its index and hosts, the timeline by days, comments, likes, posts, sharing. */
@RunWith(RobolectricTestRunner.class)
public class TravelDiaryTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.reset();
        MainActivityTest.login("10001");
    }

    /** The diary as the travel list opens it (TravelAdapter): the trip's id and its author's. */
    private static Activity open(String zjyid, String authorId) throws Exception {
        Activity diary = MainActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), TravelIndexActivity.class)
                .putExtra("zjyid", zjyid).putExtra("authorId", authorId));
        Waits.until(() -> !days(diary).isEmpty());
        return diary;
    }

    /** The dates of the day headers the timeline shows. */
    private static List<String> days(Activity diary) {
        List<String> days = new ArrayList<>();
        ListView list = (ListView) diary.findViewById(R.id.list_pinned);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof TripEntity && ((TripEntity) row).type == TripEntity.SECTION) {
                days.add(((TripEntity) row).date);
            }
        }
        return days;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aTripOpensWithItsIndexItsHostsAndItsNewestTwoDays() throws Exception {
        Activity diary = open("301", "10001");
        assertEquals("川西环线", text(diary, R.id.tv_title));
        assertEquals("已结束", text(diary, R.id.tv_status));
        assertEquals(View.VISIBLE, diary.findViewById(R.id.iv_add).getVisibility());
        assertEquals(List.of("2025-10-03", "2025-10-02"), days(diary));
        assertEquals("第3天  2025-10-03", text(diary, R.id.tv_item_day));
        assertEquals(1, InteractionRoutes.count(server, 3, "301", 1));
    }
}
