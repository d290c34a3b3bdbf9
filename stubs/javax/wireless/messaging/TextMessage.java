package javax.wireless.messaging;

/** Stand-in for the JSR-120 (Wireless Messaging API) interface, which this host lacks. */
public interface TextMessage extends Message {
    void setPayloadText(String text);
}
