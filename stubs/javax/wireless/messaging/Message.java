// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message: only what SmsBilling uses.
package javax.wireless.messaging;

public interface Message {
}
