/*
 * Runs a chat room stored in the realtime database. The "chatroom_name" extra selects the node
 * "0chat" plus that name. The send button pushes a new ListViewItem under it, and a child listener
 * turns each stored message into a row of a ListViewAdapter. A sent message appears only when the
 * listener reports it back, not when it is sent. A progress dialog stays up until the first
 * message arrives or the read fails, and onDestroy detaches the listener from the same path.
 */
package kr.melvizo.chumdansoft.driverhelper2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kr.melvizo.chumdansoft.driverhelper2.chat.ChatMessage;
import kr.melvizo.chumdansoft.driverhelper2.chat.ListViewAdapter;
import kr.melvizo.chumdansoft.driverhelper2.chat.ListViewItem;
import kr.melvizo.chumdansoft.driverhelper2.chat.MessageAdapter;

public class UserChatActivity extends AppCompatActivity {
    private FirebaseAuth firebaseAuth;
    /**
     * Both fields are set when the object is built. The reference is the database root, and every
     * chat path below is a child of it.
     */
    private FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
    private DatabaseReference databaseReference = firebaseDatabase.getReference();
    private List<ChatMessage> chatMessages;
    /**
     * Kept so onDestroy can detach the same listener.
     */
    private ChildEventListener chatListener;
    EditText editText;
    ListView listView;
    Button sendButton;



    // 영문, 숫자, 공백, '-', '_' 외의 입력은 막는다
    protected InputFilter filter = new InputFilter() {
        // Returning an empty string drops the inserted text, and returning null keeps it
        // unchanged. The whole inserted chunk must match, so typing "ab_1" is kept, while pasting
        // "a!b" is dropped entirely rather than just its "!". A deletion passes an empty source,
        // which fails the one-or-more pattern, and the empty replacement leaves the deletion as it
        // was.
        public CharSequence filter(CharSequence source,
                                   int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[-_a-zA-Z0-9 ]+$");
            if (!ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_chat);
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseDatabase = FirebaseDatabase.getInstance();
        listView = findViewById(R.id.listView);
        editText = findViewById(R.id.editText);
        sendButton = findViewById(R.id.button);
        chatMessages = new ArrayList<ChatMessage>();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("샘플스튜디오");
        progressDialog.setMessage("잠시 기다려 주세요");
        progressDialog.show();


        Intent intent = getIntent();
        final String chatroom_name = intent.getStringExtra("chatroom_name");

        TextView chating_room_name_TextView = findViewById(R.id.chating_room_name_TextView);


        // Only the English room gets the filter, hint and button text. The Korean room changes
        // only its title, and for any other name none of these views change.
        if(chatroom_name.equals("korean_talk")){ //한국어 채팅방 진입시, setText 한국어 채팅
            chating_room_name_TextView.setText("한글 채팅방");

        }else if(chatroom_name.equals("english_talk")){ //영어 채팅방 진입시, setText English zone

            chating_room_name_TextView.setText("English zone");
            editText.setFilters(new InputFilter[]{filter});
            editText.setHint("enter the content");
            sendButton.setText("SEND");
        }


        final ListViewAdapter adapter = new ListViewAdapter();

        // Always-scroll transcript mode keeps the list pinned to its newest row as rows are added.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(new MessageAdapter(this, R.layout.chat_view, chatMessages));

        // Rows come from this ListViewAdapter, which the child listener fills one message at a
        // time.
        listView.setAdapter(adapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                String userEmailForListAdapter = firebaseUser != null ? firebaseUser.getEmail() : null;


                // The check runs on the raw text, so a message of only spaces passes it and is
                // stored as an empty string after trim.
                if(TextUtils.isEmpty(editText.getText().toString())){
                    Toast.makeText(getApplicationContext(),"내용을 입력해주세요",Toast.LENGTH_SHORT).show();
                } else {
                    // With no signed-in user nothing is stored, and the typed text stays in the
                    // box.
                    if (firebaseUser != null) {
                        String userChatRoomEmail = firebaseUser.getEmail().replace(".","");

                        Calendar calendar = Calendar.getInstance();
                        java.util.Date CurrentDate = calendar.getTime();
                        // Only the day is stored with each message: year, month and day joined by
                        // dots, formatted in the device's default locale.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());

                        String date = simpleDateFormat.format(CurrentDate);

                        ListViewItem listViewItem = new ListViewItem(userEmailForListAdapter, editText.getText().toString().trim(),date);

                        // push() adds a child with a unique, time-ordered key, so messages never
                        // overwrite each other and are listed in send order.
                        databaseReference.child("0chat"+chatroom_name).push().setValue(listViewItem); //파라메터로 받은 채팅방에 메시지 저장


                        // The box is cleared as soon as the write is queued, without waiting for
                        // the write to finish.
                        editText.setText("");

                    }
                }
            }
        });

        // onChildAdded fires once for each message already in the room and then for each new one.
        // The same callback therefore loads the history and receives live messages.
        chatListener = databaseReference.child("0chat"+chatroom_name).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // The list is moved to its current last row before the new item is added.
                listView.setSelection(adapter.getCount() - 1);



                // Messages from the two fixed staff addresses get the app icon and a role label in
                // place of the email. Everyone else is shown with the user icon and their email.
                // Every branch dismisses the dialog, so a room with no messages keeps it showing
                // until a first message is added.
                ListViewItem listViewItem = snapshot.getValue(ListViewItem.class);

                if(listViewItem.getUserEmail().equals("operator@mail.example")){
                    adapter.addItem(ContextCompat.getDrawable(getApplicationContext(),R.drawable.appicon), "운영자", listViewItem.getMessage(),listViewItem.getDate());
                    progressDialog.dismiss();
                } else if(listViewItem.getUserEmail().equals("gamedev@mail.example")){
                    adapter.addItem(ContextCompat.getDrawable(getApplicationContext(),R.drawable.appicon), "게임개발자", listViewItem.getMessage(),listViewItem.getDate());
                    progressDialog.dismiss();
                } else {
                    adapter.addItem(ContextCompat.getDrawable(getApplicationContext(),R.drawable.user),  listViewItem.getUserEmail(), listViewItem.getMessage(),listViewItem.getDate());
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Dismissing here keeps the dialog from staying up after a failed read.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),"서버 연결 오류!",Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rebuilds the same path from the intent extra, because the room name is a local variable
        // of onCreate.
        databaseReference.child("0chat"+getIntent().getStringExtra("chatroom_name")).removeEventListener(chatListener);
    }
}
