// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.TextMessage: only what SmsBilling uses.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String data);
}
