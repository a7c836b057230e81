package kr.melvizo.chumdansoft.driverhelper2.chat;

/**
 * One chat message as stored under "0chat" + the room name: the author's email, the text and the
 * day it was sent.
 */
public class ListViewItem {
    private String userEmail;
    private String message;
    private String date;

    // The database builds a message it reads back with this constructor.
    public ListViewItem() {
    }

    public ListViewItem(String userEmail, String message, String date) {
        this.userEmail = userEmail;
        this.message = message;
        this.date = date;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
