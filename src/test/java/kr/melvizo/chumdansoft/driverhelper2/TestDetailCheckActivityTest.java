/*
 * Checks how the detail screen shows the sample entry chosen by the UserWant extra. The question
 * view shows the key, a newline and the question, and the explanation view shows a 해설 prefix. Each
 * test reloads the data and idles the main looper, so the database callback has filled the views
 * before they are read.
 */
package kr.melvizo.chumdansoft.driverhelper2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestDetailCheckActivityTest {
    private Activity open(String key) throws Exception {
        Start.loadSampleData();
        Intent intent = new Intent().putExtra("UserWant", key);
        Activity activity = Robolectric.buildActivity(TestDetailCheckActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheEntryQuestionAnswerAndExplanation() throws Exception {
        Activity activity = open("stop-line");
        assertEquals("stop-line\n신호등이 황색일 때 정지선 앞에서는 어떻게 해야 하나요?", text(activity, R.id.quizTextView));
        assertEquals("정지선 직전에 정지한다.", text(activity, R.id.answerTextView));
        assertEquals("해설 : 이미 교차로에 진입했다면 신속히 통과한다.", text(activity, R.id.howtextView));
    }

    @Test
    public void anEntryWithoutExplanationShowsNull() throws Exception {
        Activity activity = open("school-zone");
        assertEquals("시속 30km", text(activity, R.id.answerTextView));
        // This entry has no explanation, and the screen writes the missing value as the text null
        // after the prefix.
        assertEquals("해설 : null", text(activity, R.id.howtextView));
    }
}
