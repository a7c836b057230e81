/*
 * Lists creator channels stored under "/0youtuber" and opens a chosen one. A live listener on
 * "/0youtuber/length" refills randomNumbers with a fresh ordering of 1 to 10 on each change and
 * then calls listupdate. listupdate starts ten one-time nickname reads; each reply appends to a
 * shared list and rebinds a new CustomAdapter. Tapping a row's button runs a chain of reads: the
 * nickname's number under "/0youtuber_numbers", that number's introduce text, then its url. A
 * dialog then offers to open the link, with the steps passing results through the nickname,
 * youtuberNumber, greetingText and youtubelink fields.
 */
package kr.melvizo.chumdansoft.driverhelper2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class youtuberActivity extends AppCompatActivity {

    /**
     * Holds ten distinct numbers from 1 to 10 once onDataChange has run, and listupdate builds its
     * ten paths from them.
     */
    int[] randomNumbers = new int[10];
    int length;
    ListView listView;

    /**
     * These fields carry values between the asynchronous steps of a row tap. The initial greeting
     * and link are always replaced before the dialog shows, because the dialog is built only after
     * both of their reads succeed.
     */
    String youtuberNumber;
    String nickname;
    String greetingText = "3D운전교실+PRO";
    String youtubelink = "https://youtube.com";
    /**
     * Kept so onDestroy can remove this listener.
     */
    ValueEventListener lengthListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtuber);
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        listView = findViewById(R.id.newyoutuber_listview);

        // The listener stays attached until the screen is destroyed, so every change to "length"
        // redraws the numbers and reloads the whole list. A missing value would unbox null into the
        // int and throw.
        lengthListener = database.getReference("/0youtuber/length").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                length = snapshot.getValue(Integer.class);

                List<Integer> sortedNumbers = new ArrayList<>();
                Random r = new Random();
                // 1~10 사이의 수를 중복 없이 10개 뽑는다
                for(int i = 0; i < randomNumbers.length; i ++){
                    // A draw equal to an earlier slot decrements i, and the loop's i++ then
                    // retries the same slot. Earlier slots already hold distinct values, so at
                    // most one j can match. Ten slots over ten values give a permutation of 1 to
                    // 10, such as 3, 7, 1, 10 and so on. The last slot has only one value left, so
                    // on average it takes about ten draws.
                    randomNumbers[i] = r.nextInt(10)+1;
                    for (int j = 0; j< i; j++){
                        if(randomNumbers[i] == randomNumbers[j]){
                            i --;
                        }
                    }

                }

                for (int n : randomNumbers) {
                    sortedNumbers.add(n);
                }
                Collections.sort(sortedNumbers);
                // Each change of length reshuffles the numbers and reloads the whole list.
                listupdate();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Starts ten independent one-time reads, one for each entry of randomNumbers, and all of them
     * append to the same local list. Replies can arrive in any order, so the list order follows
     * network timing rather than the drawn order, and the list grows by one row per reply. Each
     * path is built when its read starts, so a later reshuffle does not change reads already in
     * flight.
     */
    public void listupdate(){

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        // Each call creates a new list, and all ten callbacks of that call share it.
        ArrayList<String> items = new ArrayList<String>();

        // Each reply builds a new adapter over the same growing list, so rebinding shows every
        // nickname received so far. A missing node adds a null item.
        database.getReference("/0youtuber/"+randomNumbers[1]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // If any one of the ten reads fails, the whole screen closes.
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        database.getReference("/0youtuber/"+randomNumbers[2]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        database.getReference("/0youtuber/"+randomNumbers[3]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        database.getReference("/0youtuber/"+randomNumbers[4]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // Slot 0 is requested fifth. Since replies come back in any order, that position does not
        // decide where its row lands.
        database.getReference("/0youtuber/"+randomNumbers[0]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        database.getReference("/0youtuber/"+randomNumbers[5]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        database.getReference("/0youtuber/"+randomNumbers[6]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        database.getReference("/0youtuber/"+randomNumbers[7]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        database.getReference("/0youtuber/"+randomNumbers[8]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // With this tenth read, all numbers 1 to 10 have been requested. Once every reply arrives,
        // the list holds the nickname stored under each of them.
        database.getReference("/0youtuber/"+randomNumbers[9]+"/nickname").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String value = snapshot.getValue(String.class);
                items.add(value);
                CustomAdapter customAdapter = new CustomAdapter(getApplicationContext(),0,items);
                listView.setAdapter(customAdapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Toast.makeText(youtuberActivity.this,"서버 연결 오류!",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener through a new reference to the same path, so no reshuffle runs
        // after the screen is gone.
        FirebaseDatabase.getInstance().getReference("/0youtuber/length").removeEventListener(lengthListener);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of running the default back handling.
        finish();
    }

    /**
     * Binds each nickname to a row with an image, the name and a button. getView is overridden
     * without calling super, so the resource id passed to the constructor never builds a row.
     */
    private class CustomAdapter extends ArrayAdapter<String> {

        /**
         * Used by the button handler for the nickname-to-number lookup.
         */
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        private ArrayList<String> items;

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A row is inflated only when no recycled view is offered. A reused view keeps its old
            // image until the branch below resets it, and every branch there does.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.youtuber_listview_item, null);
            }
            ImageView imageView = v.findViewById(R.id.imageView);
            TextView textView = v.findViewById(R.id.textView);
            textView.setText(items.get(position));

            // Four known nicknames get their own picture. Any other nickname, including a null
            // item, falls back to the app icon.
            if("유튜버A".equals(items.get(position))){
                imageView.setImageResource(R.drawable.carmi);
            }else if("유튜버B".equals(items.get(position))){
                imageView.setImageResource(R.drawable.pucang);
            }else if("유튜버C".equals(items.get(position))){
                imageView.setImageResource(R.drawable.kuntti);
            }else if("유튜버D".equals(items.get(position))){
                imageView.setImageResource(R.drawable.huke);
            }else {
                imageView.setImageResource(R.drawable.appicon);
            }


            Button button = v.findViewById(R.id.button);
            // A new listener is set on every bind and replaces the one from the row's previous
            // position, so a tap always uses this position.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored in the field so that the dialog title, built two reads later, names
                    // the tapped row.
                    nickname = items.get(position);
                    // Maps a nickname to its number under "/0youtuber". It is read once for each
                    // tap.
                    database.getReference("/0youtuber_numbers/"+nickname).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The number is read as a string and pasted into the next paths. A
                            // missing mapping therefore leads to paths under "/0youtuber/null".
                            youtuberNumber = snapshot.getValue(String.class);
                            introduce();
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(youtuberActivity.this,"서버 오류!",Toast.LENGTH_SHORT).show();
                            // A failed lookup closes the screen, while the two later steps only
                            // show a toast.
                            finish();
                        }
                    });
                }

                private void introduce() {
                    // Second step: reads the introduction for youtuberNumber and calls url() only
                    // on success.
                    FirebaseDatabase.getInstance().getReference("/0youtuber/"+youtuberNumber+"/introduce").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Stored for the dialog message, since url() builds the dialog only
                            // after its own read completes.
                            greetingText = snapshot.getValue(String.class);
                            url();
                        }
                        // A failed read shows a toast and stops the chain, so no dialog appears.
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Toast.makeText(youtuberActivity.this,"서버 오류!",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                private void url() {
                    FirebaseDatabase.getInstance().getReference("/0youtuber/"+youtuberNumber+"/url").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // The link is copied to a final local so the confirm handler uses
                            // exactly this value.
                            youtubelink = snapshot.getValue(String.class);
                            final String finalYoutubelink = youtubelink;
                            // The dialog appears only after all three reads have succeeded.
                            // Confirming shows a toast and opens the link; cancelling does
                            // nothing.
                            new AlertDialog.Builder(youtuberActivity.this)
                                    .setTitle(nickname + "의 채널에 방문하시겠습니까?")
                                    .setMessage(greetingText)
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Toast.makeText(getApplicationContext(),nickname+"님을 응원해주세요!",Toast.LENGTH_SHORT).show();

                                            // setPackage limits the intent to that one app. If the
                                            // app is not installed, any app that views the link
                                            // opens it instead.
                                            Intent intent = new Intent(Intent.ACTION_VIEW)
                                                    .setData(Uri.parse(finalYoutubelink))
                                                    .setPackage("com.google.android.youtube");
                                            try {
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException e) {
                                                startActivity(intent.setPackage(null));
                                            }
                                        }
                                    }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                                    .show();
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // As in introduce, a failed read here shows no dialog and keeps the
                            // screen open.
                            Toast.makeText(youtuberActivity.this,"서버 오류!",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });

            return v;
        }
    }
}
