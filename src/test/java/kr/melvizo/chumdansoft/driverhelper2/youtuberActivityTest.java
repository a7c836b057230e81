/*
 * Checks the channel list screen built from the sample data. Each test loads the data, starts the
 * activity and idles the main looper, so the list is filled before rows are looked up by nickname
 * through the adapter. Visiting a channel presses the button in its row and returns the latest
 * dialog. That dialog's buttons then decide whether a view intent for the channel is started.
 */
package kr.melvizo.chumdansoft.driverhelper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class youtuberActivityTest {
    private youtuberActivity activity;
    private ListView list;

    @Before
    public void open() throws Exception {
        // The list is read from the database, so the data has to be in place before the activity
        // starts.
        Start.loadSampleData();
        activity = Robolectric.buildActivity(youtuberActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.newyoutuber_listview);
    }

    /** The row that the list shows for the nickname, made by the list's adapter. */
    private View row(String nickname) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built fresh from the adapter rather than found among the child views, so
            // rows that are off screen are found too.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.textView)).getText().toString().equals(nickname)) return row;
        }
        // When no row has the nickname, the test fails right here.
        throw new AssertionError("no row " + nickname);
    }

    private AlertDialog visit(String nickname) {
        row(nickname).findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast to the AndroidX AlertDialog gives the tests getButton and the appcompat title
        // view.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheTenChannelsWithTheirImages() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        // The names are sorted so that the check does not depend on the list's order; String order
        // puts 채널10 before 채널5, because '1' sorts before '5'.
        Collections.sort(names);
        assertEquals(Arrays.asList("유튜버A", "유튜버B", "유튜버C", "유튜버D", "채널10", "채널5", "채널6", "채널7", "채널8", "채널9"), names);
        assertEquals(R.drawable.carmi, image("유튜버A"));
        assertEquals(R.drawable.huke, image("유튜버D"));
        assertEquals(R.drawable.appicon, image("채널5"));
    }

    private int image(String nickname) {
        return shadowOf(((ImageView) row(nickname).findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void confirmingAVisitOpensTheChannelInTheYoutubeApp() {
        AlertDialog dialog = visit("유튜버B");
        assertEquals("유튜버B의 채널에 방문하시겠습니까?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("주차 요령을 알려드려요", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("유튜버B님을 응원해주세요!", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the intent off Robolectric's queue; it gives null when
        // nothing was started, which the cancel test relies on.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://youtube.com/@channel-b", intent.getDataString());
        // By default Robolectric does not check that an activity can handle an intent, so the
        // intent addressed to the YouTube package is started as it is.
        assertEquals("com.google.android.youtube", intent.getPackage());
    }

    @Test
    public void withoutTheYoutubeAppAVisitOpensTheChannelInAnotherApp() {
        // From here on, starting an intent that no activity can handle throws, so the intent for
        // the YouTube package fails; only the browser entry below can handle the plain view intent
        // for the link.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "browser.example.View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtube.com/@channel-b")), browser);
        visit("유튜버B").getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://youtube.com/@channel-b", intent.getDataString());
        // The intent used instead carries no package, so any app that handles the link may open
        // it.
        assertNull(intent.getPackage());
    }

    @Test
    public void cancellingAVisitOnlyClosesTheDialog() {
        AlertDialog dialog = visit("채널7");
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // No toast appears either: the cheer message only comes after confirming a visit.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesTheList() {
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
