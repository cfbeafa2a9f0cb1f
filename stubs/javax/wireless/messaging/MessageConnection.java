// Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection: only what SmsBilling uses.
// MicroEmulator has no sms: protocol, so Connector.open("sms://...") fails and nothing ever implements this here.
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
