/*
 * Drives the chat screen on rooms from the sample data. Each test reloads the data, opens the room
 * named by the chatroom_name extra and idles the main looper, so the posted database callbacks run
 * before any check. Helpers type and send a message, read rows through the list's adapter, and
 * read what the database holds under 0chat plus the room name using a one-time listener.
 */
package kr.melvizo.chumdansoft.driverhelper2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserChatActivityTest {
    private UserChatActivity activity;
    private ActivityController<UserChatActivity> controller;

    @Before
    public void loadData() throws Exception {
        // Each test runs in a new app, and the database gives each app a new, empty tree, so the
        // data has to be loaded again every time.
        Start.loadSampleData();
    }

    private void enter(String room) {
        Intent intent = new Intent().putExtra("chatroom_name", room);
        // setup runs the activity through create, start and resume; the controller is kept so that
        // a test can later pause, stop and destroy the activity.
        controller = Robolectric.buildActivity(UserChatActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        TextView view = activity.findViewById(id);
        // An empty view gives its hint in parentheses instead of an empty string.
        return view.length() > 0 ? view.getText().toString() : "(" + view.getHint() + ")";
    }

    private String send(String text) {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        activity.findViewById(R.id.button).performClick();
        idle();
        // Returns what the input shows after sending, so a test can see whether it was cleared.
        return text(R.id.editText);
    }

    /** The messages stored in the room, by key. */
    private static Map<?, ?> stored(String room) {
        // The one-element array lets the anonymous listener pass its value out; the value is only
        // set when idle() runs the posted callback, so it is read after that.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference("0chat" + room).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Map.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return (Map<?, ?>) value[0];
    }

    /** The name, message, date and icon that the list shows in a row. */
    private String row(int position) {
        ListView list = activity.findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        // The icons are told apart by the drawable resource they were created from; an icon from
        // any other resource is shown as its number.
        int icon = shadowOf(((ImageView) row.findViewById(R.id.iconImageView)).getDrawable()).getCreatedFromResId();
        return ((TextView) row.findViewById(R.id.nameTextView)).getText() + "|" + ((TextView) row.findViewById(R.id.messageTextView)).getText()
                + "|" + ((TextView) row.findViewById(R.id.dateTextView)).getText() + "|" + (icon == R.drawable.appicon ? "app" : icon == R.drawable.user ? "user" : icon);
    }

    @Test
    public void theKoreanRoomShowsItsMessagesInOrderWithTheirAuthors() {
        enter("korean_talk");
        assertEquals("한글 채팅방", text(R.id.chating_room_name_TextView));
        assertEquals(3, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("운영자|채팅방에 오신 것을 환영합니다|2026.12.01|app", row(0));
        assertEquals("driver@mail.example|내일 도로주행 시험 봐요|2026.12.02|user", row(1));
        assertEquals("게임개발자|새 코스가 추가되었습니다|2026.12.03|app", row(2));
        // This room already holds messages, so no waiting dialog stays open; the empty English
        // room below behaves differently.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theEnglishRoomTakesOnlyLettersDigitsSpacesDashesAndUnderscores() {
        enter("english_talk");
        assertEquals("English zone", text(R.id.chating_room_name_TextView));
        assertEquals("(enter the content)", text(R.id.editText));
        assertEquals("SEND", text(R.id.button));
        EditText input = activity.findViewById(R.id.editText);
        input.setText("안녕하세요");
        // The Korean text is refused as a whole and leaves the input empty, while the mix below is
        // kept unchanged.
        assertEquals("", input.getText().toString());
        input.setText("Hi there-_2");
        assertEquals("Hi there-_2", input.getText().toString());
    }

    @Test
    public void aSentMessageIsStoredAndShownAfterTheWaitingDialogCloses() {
        FirebaseAuth.getInstance().signIn("driver@mail.example");
        enter("english_talk");
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The English room starts empty, and the waiting dialog stays open until the first message
        // arrives.
        assertTrue(waiting.isShowing());

        // Sending clears the input back to its hint; the stored text below shows that the
        // surrounding spaces were trimmed.
        assertEquals("(enter the content)", send("  see you  "));
        Map<?, ?> messages = stored("english_talk");
        assertEquals(1, messages.size());
        // The expected date is today's date in yyyy.MM.dd format, so the check holds on whatever
        // day the test runs.
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
        assertEquals(Map.of("userEmail", "driver@mail.example", "message", "see you", "date", today), messages.values().iterator().next());
        assertEquals("driver@mail.example|see you|" + today + "|user", row(0));
        assertFalse(waiting.isShowing());
    }

    @Test
    public void aClosedRoomNoLongerTakesMessages() {
        enter("korean_talk");
        ListView list = activity.findViewById(R.id.listView);
        // After destroy, the write below must reach no listener: the adapter still counts only the
        // three sample rows.
        controller.pause().stop().destroy();
        FirebaseDatabase.getInstance().getReference("0chatkorean_talk").push().setValue(Map.of("userEmail", "driver@mail.example", "message", "hi", "date", "2026.12.18"));
        idle();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void emptyInputOrNobodySignedInStoresNothing() {
        enter("korean_talk");
        // Empty input shows a toast and stores nothing. The Korean text is then sent with nobody
        // signed in; it stores nothing and shows no second toast, so only one toast is counted.
        send("");
        assertEquals("내용을 입력해주세요", ShadowToast.getTextOfLatestToast());
        assertEquals(3, stored("korean_talk").size());
        send("안녕하세요");
        assertEquals(3, stored("korean_talk").size());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
