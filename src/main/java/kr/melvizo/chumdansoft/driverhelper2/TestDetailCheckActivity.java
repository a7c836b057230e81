/*
 * Shows one quiz entry from the realtime database. The key passed in the "UserWant" extra picks a
 * node under "0QuizBank", and its Quiz, answer and how children fill the three text views in that
 * order. Each read is a one-time fetch started from the success callback of the read before it.
 */
package kr.melvizo.chumdansoft.driverhelper2;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class TestDetailCheckActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_detail_cehck);

        final TextView quiztextView = findViewById(R.id.quizTextView);
        final TextView answertextView = findViewById(R.id.answerTextView);
        final TextView howtextView = findViewById(R.id.howtextView);

        // The extra is used both as the database key and as a heading above the question. Without
        // it, string concatenation puts the text "null" into each path.
        final String UserWant = getIntent().getStringExtra("UserWant");

        final FirebaseDatabase database = FirebaseDatabase.getInstance();

        // The reads are chained, so the answer is fetched only after the question arrives, and the
        // explanation only after the answer. A failed read shows a toast and ends the chain, which
        // leaves the later views unfilled.
        database.getReference("0QuizBank/" + UserWant + "/Quiz").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // getValue yields null when the child is missing, and the concatenation below then
                // prints the word null under the heading.
                String value = snapshot.getValue(String.class);
                quiztextView.setText(UserWant + "\n" + value);
                database.getReference("0QuizBank/" + UserWant + "/answer").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        String value = snapshot.getValue(String.class);
                        // Here a missing answer reaches setText as a plain null, since no
                        // concatenation happens.
                        answertextView.setText(value);

                        database.getReference("0QuizBank/" + UserWant + "/how").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                String value = snapshot.getValue(String.class);
                                // The label is prefixed, so a missing explanation still prints the
                                // label followed by the word null.
                                howtextView.setText("해설 : " + value);
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                Toast.makeText(TestDetailCheckActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Toast.makeText(TestDetailCheckActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(TestDetailCheckActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
