/*
 * Runs one chosen activity in Robolectric and prints the visible text of its view tree to standard
 * output. Before the activity starts, the JSON file is turned into nested maps and written over
 * the whole in-memory database, and a fixed user is signed in. The latest dialog is printed too,
 * indented, when it is still showing. The print walks the tree depth first: list views are read
 * through their adapters, other containers through their children, and text views as their text or
 * hint.
 */
package kr.melvizo.chumdansoft.driverhelper2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The start, not a test: runs one screen in Robolectric, the app's host here, on the sample data
 * of stubs/sample-data.json with the sample user signed in, and prints what the screen shows.
 * mvn -q test -Dtest=Start -Dactivity=UserChatActivity -Dextra=chatroom_name=korean_talk
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        loadSampleData();
        FirebaseAuth.getInstance().signIn("driver@mail.example");
        Intent intent = new Intent();
        String extra = System.getProperty("extra");
        if (extra != null) {
            // The property must contain an '='; the limit of 2 keeps any later '=' in the value,
            // so a=b=c gives the name a and the value b=c.
            String[] nameAndValue = extra.split("=", 2);
            intent.putExtra(nameAndValue[0], nameAndValue[1]);
        }
        // Without the activity property youtuberActivity runs; the simple name is resolved in this
        // test's package, and asSubclass throws ClassCastException for a class that is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(Start.class.getPackage().getName() + "."
                + System.getProperty("activity", "youtuberActivity")).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the database callbacks that setup posted to the main looper, so the views printed
        // next already show the loaded data.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog]");
            print(dialog.getWindow().getDecorView(), "  ");
        }
    }

    /** Fills the database stand-in with the sample data. */
    static void loadSampleData() throws Exception {
        byte[] json = Files.readAllBytes(Paths.get("stubs/sample-data.json"));
        // Setting the value at the root replaces the whole tree with the file's contents.
        FirebaseDatabase.getInstance().getReference().setValue(data(new JSONObject(new String(json, StandardCharsets.UTF_8))));
    }

    private static Object data(Object json) throws Exception {
        // Anything but a JSONObject, such as a string, number or array, is returned unchanged;
        // objects become maps, and nested objects become nested maps.
        if (!(json instanceof JSONObject)) return json;
        JSONObject object = (JSONObject) json;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, data(object.get(key)));
        }
        return map;
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with everything inside it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            // Rows are built through the adapter rather than taken from the child views, so every
            // row is printed, even one that is off screen; a list without an adapter prints no
            // rows.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "[row " + i + "]");
                print(list.getAdapter().getView(i, null, list), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in parentheses instead, for example (enter the
            // content).
            System.out.println(indent + (text.length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        }
    }
}
