package org.microemu.cldc.sms;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test-only "sms:" handler: while on is false it fails as the host does; while on is true a send
 * succeeds and is kept in sent as "number text", and on turns false after max sends. A test
 * holding sent's lock holds the sender back.
 */
public class Connection implements ConnectionImplementation, MessageConnection, TextMessage {
    public static boolean on;
    public static int max = 99;
    public static Vector sent = new Vector();
    private String to;
    private String text;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean t)
            throws ConnectionNotFoundException {
        synchronized (sent) {
            if (!on) {
                throw new ConnectionNotFoundException(name);
            }
        }
        to = name.substring(6);
        return this;
    }

    public Message newMessage(String type) {
        return this;
    }

    public void setPayloadText(String s) {
        text = s;
    }

    public void send(Message m) {
        sent.addElement(to + " " + text);
        on = sent.size() < max;
    }

    public void close() {
    }
}
