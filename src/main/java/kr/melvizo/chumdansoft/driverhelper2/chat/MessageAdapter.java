package kr.melvizo.chumdansoft.driverhelper2.chat;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Lists ChatMessages in the given row layout. The chat screen sets it, then replaces it with a
 * ListViewAdapter.
 */
public class MessageAdapter extends ArrayAdapter<ChatMessage> {
    public MessageAdapter(Context context, int resource, List<ChatMessage> objects) {
        super(context, resource, objects);
    }
}
