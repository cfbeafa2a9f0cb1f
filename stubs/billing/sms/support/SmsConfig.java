// Stand-in for the operator's billing SDK (billing.sms.support.SmsConfig), which cannot be had.
// It only shapes the SMS that SmsBilling would send; it never sends, and never makes a purchase succeed:
// the send itself fails on MicroEmulator, which has no sms: connection.
package billing.sms.support;

import javax.microedition.midlet.MIDlet;

public class SmsConfig {
    public SmsConfig(MIDlet midlet) {
    }

    /** 0: price points (SmsPrice/SmsCount), 1: command points (DoPrice/DoCount/DoCommand). */
    public int getPaymentMode() {
        return 0;
    }

    /** {message prefix, destination number} for a price point; there is no operator number here. */
    public String[] findSmsByPrice(int price) {
        return new String[]{"P" + price, ""};
    }

    /** {whole message, destination number} for a command point of a content provider. */
    public String[] findSmsByCommand(int command, int cpId) {
        return new String[]{"C" + cpId + " " + command, ""};
    }

    public String firstPayloadField() {
        return "";
    }

    public String secondPayloadField() {
        return "";
    }

    public String thirdPayloadField() {
        return "";
    }

    public String fourthPayloadField() {
        return "";
    }

    public String fifthPayloadField() {
        return "";
    }
}
