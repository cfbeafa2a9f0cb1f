/*
 * Builds SmsBilling from JAD text given to Emu.jad. The tests check the price prompt and how a
 * missing key or an out-of-range index is reported through the static lastError, which holds the
 * most recent failure.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class SmsBillingTest {
    /**
     * Each list has seven entries, indices 0 to 6. At index 5 the price is 2 and the count is 3,
     * giving the 6 in the second prompt.
     */
    static final String JAD = "MIDlet-Name: BillingTest\nCPID: 1\nGameID: 2\nChannel: 3\nType: 1,1,1,1,1,1,1\n"
            + "DoCommand: 0,1,2,3,4,5,6\nSmsPrice: 2,2,2,2,2,2,1\nSmsCount: 1,1,1,1,1,3,1\n";

    static class App extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    static SmsBilling billing(String jad) throws Exception {
        Emu.jad(jad);
        return new SmsBilling(new App());
    }

    @Test
    public void promptNamesPriceAndCount() throws Exception {
        SmsBilling billing = billing(JAD);
        assertEquals("仅需2元，需发送短信1条，2元/条，不含通信费。", billing.buildPrompt(0));
        assertEquals("仅需6元，需发送短信3条，2元/条，不含通信费。", billing.buildPrompt(5));
    }

    @Test
    public void aMissingOrShortJadKeyIsReported() throws Exception {
        // Without the SmsPrice key, reading it returns "0" and reports lost data.
        SmsBilling billing = billing(JAD.replace("SmsPrice: 2,2,2,2,2,2,1\n", ""));
        assertEquals("0", billing.readPriceField(0));
        assertEquals("Lost data in JAD file: SmsPrice", SmsBilling.lastError);
        billing = billing(JAD);
        // Index 7 is one past the seven entries, so it counts as wrong data rather than lost data.
        assertEquals("0", billing.readPriceField(7));
        assertEquals("Wrong data in JAD file: SmsPrice", SmsBilling.lastError);
        assertEquals(0, billing.readDoCommand(9));
        assertEquals("Wrong data in JAD file: DoCommand", SmsBilling.lastError);
    }
}
