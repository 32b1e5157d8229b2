/*
 * Describes a notice message: a type string that says how it is shown, an optional URL, a subject,
 * the contents and a time in milliseconds. Instances are turned into JSON and read back with the
 * Gson instance from GsonHelper. main is a standalone round trip that prints the JSON and the
 * parsed contents.
 */
package com.galleza.data;

import com.galleza.mlearning.helper.GsonHelper;
import com.google.gson.Gson;

public class NoticeInfo {
    /**
     * These three strings are the intended values of type: text only, open in a web view, or open
     * in an external browser.
     */
    public final static String TYPE_ONLY_NOTIFY = "text";
    public final static String TYPE_NOTIFY_OPEN_WEB_VIEW = "webview";
    public final static String TYPE_NOTIFY_OPEN_EXTERNAL_BROWSER = "webbrowser";

    /**
     * A new notice defaults to the text-only type. messageTime is taken from the clock when the
     * object is created, unless a setter or Gson overwrites it.
     */
    private String type = TYPE_ONLY_NOTIFY;
    private String url;
    private String subject;
    private String contents;
    private long messageTime = System.currentTimeMillis();

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getSubject() {
        return subject;
    }

    public String getContents() {
        return contents;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    /**
     * Test!
     */
    public static void main(String[] args) {
        // Serializes a sample notice, parses the JSON into a second object, and prints its
        // contents with the result of equals. This class does not override equals, so Object's
        // identity check applies and the two separate objects print false.
        Gson gson = GsonHelper.getGsonInstance();

        NoticeInfo messageObject = new NoticeInfo();
        messageObject.setMessageTime(System.currentTimeMillis());
        messageObject.setSubject("test Message!");
        messageObject.setContents("english class will start on 6 PM");

        String jsonString = gson.toJson(messageObject, NoticeInfo.class);

        System.out.println(jsonString);

        NoticeInfo messageObject2 = gson.fromJson(jsonString, NoticeInfo.class);
        System.out.println(messageObject2.getContents() + "_" + messageObject.equals(messageObject2));
    }
}
