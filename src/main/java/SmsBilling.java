/*
 * Sends SMS payments for numbered purchase items whose prices, message counts and related values
 * come as comma-separated lists in the MIDlet's application properties. The constructor picks the
 * price and count property names from the payment mode SmsConfig reports, reads identifier
 * properties and loads per-item remaining message counters from a record store. buildPrompt
 * produces the text shown for an item. startSending builds destination and payload, then runs
 * SmsSender on a background thread, which sends one message, decrements that item's counter,
 * stores it and sets smsSent. Callers poll isSending and smsSent for the outcome.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import billing.sms.support.SmsConfig;
import javax.microedition.io.Connector;

public class SmsBilling {
    private final String cpIdKey = "CPID";
    private final String gameIdKey = "GameID";
    private final String channelKey = "Channel";
    private final String typeKey = "Type";
    private final String smsPriceKey = "SmsPrice";
    private final String smsCountKey = "SmsCount";
    private final String doPriceKey = "DoPrice";
    private final String doCountKey = "DoCount";
    private final String doCommandKey = "DoCommand";
    private MIDlet midlet;
    private SmsSender sender;
    /**
     * Cleared when a send starts and set only after the message went out and the counter was
     * stored; static, so it is shared across instances.
     */
    public static boolean smsSent;
    private RecordStore recordStore;
    private String recordStoreName;
    private SmsConfig smsConfig;
    /**
     * Payment mode from SmsConfig: 0 reads SmsPrice and SmsCount and builds a full payload, 1
     * reads DoPrice and DoCount and maps items through DoCommand; any other value leaves priceKey
     * and countKey null.
     */
    private int mode;
    private String priceKey = null;
    private String countKey = null;
    private String cpId = null;
    private String gameId = null;
    private String channel = null;
    /**
     * One remaining-message counter per item, followed by one byte holding the mode the counters
     * were built for; kept in record 1 of the store.
     */
    private byte[] sentCounts;
    /**
     * Item whose counter SmsSender decrements after a successful send.
     */
    private int currentIndex;
    private String smsDestination;
    private String smsPayload;
    /**
     * Prompt fragments joined with numbers by buildPrompt; entries 2 and 3 are used by both prompt
     * forms.
     */
    public static final String[] promptTexts = new String[]{"仅需", "元，需发送短信", "条，", "元/条，不含通信费。", "您已发送", "条，还需发送"};
    /**
     * Last property parsing problem; each failure overwrites it and nothing here clears it.
     */
    public static String lastError = null;

    public SmsBilling(MIDlet midlet) {
        this.midlet = midlet;
        smsConfig = new SmsConfig(midlet);
        mode = smsConfig.getPaymentMode();
        if (mode == 0) {
            priceKey = "SmsPrice";
            countKey = "SmsCount";
        } else if (mode == 1) {
            priceKey = "DoPrice";
            countKey = "DoCount";
        }
        // Each property read is guarded separately so one failure does not skip the others; an
        // absent property leaves its field null.
        try {
            cpId = midlet.getAppProperty("CPID");
        } catch (Exception e) {
        }
        try {
            gameId = midlet.getAppProperty("GameID");
        } catch (Exception e) {
        }
        try {
            channel = midlet.getAppProperty("Channel");
        } catch (Exception e) {
        }
        // Runs last because it depends on mode and countKey set above.
        loadSentCounts();
    }

    /**
     * Requires loadSentCounts to have built sentCounts and index to fall within it.
     */
    public String buildPrompt(int index) {
        String price = null;
        String count = null;
        price = readPriceField(index);
        count = readCountField(index);
        // An unparsable count falls back to one message; counts below one are raised to one.
        int nCount = 1;
        try {
            nCount = Math.max(1, Integer.parseInt(count));
        } catch (NumberFormatException e) {
            count = "1";
            nCount = 1;
        }
        // A counter at or below zero is reset to the full count, so a fully sent item starts over.
        if (this.sentCounts[index] <= 0) {
            this.sentCounts[index] = (byte) nCount;
        }
        // Total form when the item has one message or none sent yet: e.g. count 3, price 2 gives
        // fragment 0, 6, fragment 1, 3, fragment 2, 2, fragment 3. Part-way, e.g. counter 1 of 3,
        // it shows 3 - 1 = 2 sent and 1 remaining. The price must be numeric here or parseInt
        // throws.
        return nCount == 1 || this.sentCounts[index] == nCount ? promptTexts[0] + nCount * Integer.parseInt(price) + promptTexts[1] + count + promptTexts[2] + price + promptTexts[3] : promptTexts[4] + (nCount - this.sentCounts[index]) + promptTexts[5] + this.sentCounts[index] + promptTexts[2] + price + promptTexts[3];
    }

    public String getGameId() {
        return this.gameId;
    }

    public String getCpId() {
        return this.cpId;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * buildMessage runs before the thread starts, so SmsSender reads a finished destination and
     * payload; smsSent is cleared before the thread can set it.
     */
    public void startSending(int index) {
        this.buildMessage(index);
        smsSent = false;
        this.currentIndex = index;
        this.sender = null;
        this.sender = new SmsSender(this);
        this.sender.start();
    }

    public byte getSentCount(int index) {
        return this.sentCounts[index];
    }

    /**
     * True while the send thread is still running; false if none was started or after clearSender.
     */
    public boolean isSending() {
        return this.sender == null ? false : this.sender.isAlive();
    }

    public void clearSender() {
        this.sender = null;
    }

    /**
     * Returns the trimmed entry at index of the price list; in mode 1 the index is first replaced
     * by that item's DoCommand value. A missing property or too short a list returns "0" and
     * records lastError.
     */
    public String readPriceField(int index) {
        String price = "";
        String prices = null;
        try {
            prices = this.midlet.getAppProperty(this.priceKey);
        } catch (Exception e) {
        }
        if (prices == null) {
            lastError = "Lost data in JAD file: " + this.priceKey;
            return "0";
        } else {
            if (this.mode == 1) {
                index = this.readDoCommand(index);
            }
            int idx = 0;
            int next = 0;
            if (index == 0) {
                next = prices.indexOf(",", idx);
                if (next == -1) {
                    price = prices.substring(idx, prices.length()).trim();
                    return price;
                } else {
                    price = prices.substring(idx, next).trim();
                    return price;
                }
            } else {
                // Each pass moves idx just past the next comma; indexOf returning -1 makes idx 0,
                // and a comma at the very end leaves idx at the length, both meaning the list is
                // too short. E.g. "1, 2,4" with index 2 ends at idx 5, giving "4".
                for (int i = 0; i < index; ++i) {
                    idx = prices.indexOf(",", idx) + 1;
                    if (idx == 0 || idx >= prices.length()) {
                        lastError = "Wrong data in JAD file: " + this.priceKey;
                        return "0";
                    }
                }
                next = prices.indexOf(",", idx);
                if (next == -1) {
                    price = prices.substring(idx, prices.length()).trim();
                    return price;
                } else {
                    price = prices.substring(idx, next).trim();
                    return price;
                }
            }
        }
    }

    /**
     * Same list walk as readPriceField over the count property, without the DoCommand remap; a
     * missing property or too short a list yields "1" without setting lastError.
     */
    public String readCountField(int index) {
        String count = "";
        int matchIdx = 0;
        int len = 0;
        String counts = null;
        try {
            counts = this.midlet.getAppProperty(this.countKey);
        } catch (Exception e) {
        }
        if (counts == null) {
            return "1";
        } else {
            int idx = 0;
            int next = 0;
            if (index == 0) {
                next = counts.indexOf(",", idx);
                if (next == -1) {
                    count = counts.substring(idx, counts.length()).trim();
                    return count;
                } else {
                    count = counts.substring(idx, next).trim();
                    return count;
                }
            } else {
                for (int i = 0; i < index; ++i) {
                    idx = counts.indexOf(",", idx) + 1;
                    if (idx == 0 || idx >= counts.length()) {
                        return "1";
                    }
                }
                next = counts.indexOf(",", idx);
                if (next == -1) {
                    count = counts.substring(idx, counts.length()).trim();
                    return count;
                } else {
                    count = counts.substring(idx, next).trim();
                    return count;
                }
            }
        }
    }

    /**
     * Same list walk over the Type property; on failure it returns the lastError text in place of
     * a type.
     */
    public String readTypeField(int index) {
        String smsType = "";
        String types = null;
        try {
            types = this.midlet.getAppProperty("Type");
        } catch (Exception e) {
        }
        if (types == null) {
            lastError = "Lost data in JAD file: Type";
            return lastError;
        } else {
            int idx = 0;
            int next = 0;
            if (index == 0) {
                next = types.indexOf(",", idx);
                if (next == -1) {
                    smsType = types.substring(idx, types.length()).trim();
                    return smsType;
                } else {
                    smsType = types.substring(idx, next).trim();
                    return smsType;
                }
            } else {
                for (int i = 0; i < index; ++i) {
                    idx = types.indexOf(",", idx) + 1;
                    if (idx == 0 || idx >= types.length()) {
                        lastError = "Wrong data in JAD file: Type";
                        return lastError;
                    }
                }
                next = types.indexOf(",", idx);
                if (next == -1) {
                    smsType = types.substring(idx, types.length()).trim();
                    return smsType;
                } else {
                    smsType = types.substring(idx, next).trim();
                    return smsType;
                }
            }
        }
    }

    /**
     * One-based and zero-padded to two digits: index 0 gives "01", 8 gives "09", 9 gives "10".
     */
    private String formatIndex(int index) {
        return index < 9 ? "0" + (index + 1) : "" + (index + 1);
    }

    /**
     * Returns the DoCommand entry at index as an int; a missing property, too short a list or a
     * non-numeric entry all give 0, the first two also setting lastError.
     */
    public int readDoCommand(int index) {
        String subCode = "";
        String doCommands = null;
        try {
            doCommands = this.midlet.getAppProperty("DoCommand");
        } catch (Exception e) {
        }
        if (doCommands == null) {
            lastError = "Lost data in JAD file: DoCommand";
            return 0;
        } else {
            int idx = 0;
            int next = 0;
            if (index == 0) {
                next = doCommands.indexOf(",", idx);
                if (next == -1) {
                    subCode = doCommands.substring(idx, doCommands.length()).trim();
                } else {
                    subCode = doCommands.substring(idx, next).trim();
                }
            } else {
                for (int i = 0; i < index; ++i) {
                    idx = doCommands.indexOf(",", idx) + 1;
                    if (idx == 0 || idx >= doCommands.length()) {
                        lastError = "Wrong data in JAD file: DoCommand";
                        return 0;
                    }
                }
                next = doCommands.indexOf(",", idx);
                if (next == -1) {
                    subCode = doCommands.substring(idx, doCommands.length()).trim();
                } else {
                    subCode = doCommands.substring(idx, next).trim();
                }
            }
            try {
                return Integer.parseInt(subCode);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Fills smsDestination and smsPayload for one item; both are cleared first so a lookup that
     * sets nothing does not leave the previous item's values.
     */
    private void buildMessage(int index) {
        String[] parts = null;
        String separator = " ";
        this.smsDestination = null;
        this.smsPayload = null;
        if (this.mode == 0) {
            int smsPrice;
            try {
                // Mode 0 looks up the message by the item's price; a non-numeric price leaves
                // parts null.
                smsPrice = Integer.parseInt(this.readPriceField(index));
                parts = this.smsConfig.findSmsByPrice(smsPrice);
            } catch (NumberFormatException e) {
            }
        } else if (this.mode == 1) {
            int cpIdNumber;
            try {
                // A non-numeric or absent CPID is treated as 0, since parseInt throws
                // NumberFormatException for both.
                cpIdNumber = Integer.parseInt(this.cpId);
            } catch (NumberFormatException e) {
                cpIdNumber = 0;
            }
            // DoCommand values are zero-based here and passed one-based; mode 1 takes payload and
            // destination straight from the lookup and skips the assembled payload below.
            parts = this.smsConfig.findSmsByCommand(this.readDoCommand(index) + 1, cpIdNumber);
            this.smsPayload = parts[0];
            this.smsDestination = parts[1];
            return;
        }
        // Mode 0 payload: the looked-up prefix, CPID, GameID, Channel, five SmsConfig fields, the
        // item's Type and its two-digit number, each followed by one space, then Channel again at
        // the end.
        this.smsDestination = parts[1];
        this.smsPayload = parts[0] + separator;
        this.smsPayload = this.smsPayload + this.cpId + separator;
        this.smsPayload = this.smsPayload + this.gameId + separator;
        this.smsPayload = this.smsPayload + this.channel + separator;
        this.smsPayload = this.smsPayload + this.smsConfig.firstPayloadField() + separator;
        this.smsPayload = this.smsPayload + this.smsConfig.secondPayloadField() + separator;
        this.smsPayload = this.smsPayload + this.smsConfig.thirdPayloadField() + separator;
        this.smsPayload = this.smsPayload + this.smsConfig.fourthPayloadField() + separator;
        this.smsPayload = this.smsPayload + this.smsConfig.fifthPayloadField() + separator;
        this.smsPayload = this.smsPayload + this.readTypeField(index) + separator;
        this.smsPayload = this.smsPayload + this.formatIndex(index) + separator;
        this.smsPayload = this.smsPayload + this.channel;
    }

    /**
     * Builds or reuses the per-item counters. The item count is the number of DoCommand entries;
     * the stored record is kept only if it holds exactly that many counters plus the mode byte and
     * the mode matches, otherwise counters are rebuilt from the count property.
     */
    private void loadSentCounts() {
        String counts = null;
        int count = 0;
        int matchIdx = 0;
        int fromIdx = 0;
        try {
            this.recordStoreName = "~" + this.midlet.getAppProperty("MIDlet-Name");
        } catch (Exception e) {
        }
        try {
            counts = this.midlet.getAppProperty("DoCommand");
        } catch (Exception e) {
        }
        // Without DoCommand, sentCounts stays null and the store is never opened.
        if (counts == null) {
            return;
        }
        // number of comma-separated entries in DoCommand
        for (matchIdx = counts.indexOf(",", fromIdx); matchIdx >= 0; matchIdx = counts.indexOf(",", fromIdx)) {
            ++count;
            fromIdx = matchIdx + 1;
            if (fromIdx >= counts.length()) {
                break;
            }
        }
        // Adds the final entry, which has no comma after it; e.g. "3,5,7" gives two commas plus
        // one = 3, while "3,5," stops at 2.
        if (fromIdx < counts.length()) {
            ++count;
        }
        try {
            this.recordStore = null;
            // Created if absent; if opening fails the method returns with sentCounts still unset.
            this.recordStore = RecordStore.openRecordStore(this.recordStoreName, true);
        } catch (RecordStoreException e) {
        }
        if (this.recordStore == null) {
            return;
        }
        try {
            this.sentCounts = null;
            this.sentCounts = this.recordStore.getRecord(1);
        } catch (RecordStoreException e) {
        }
        // the last byte of the record holds the billing mode
        if (this.sentCounts == null || this.sentCounts.length != count + 1 || this.sentCounts[count] != (byte) this.mode) {
            // Rebuild: one counter per entry of the count property, defaulting to 1 when the
            // property is missing, an entry is empty or unparsable, or the list runs out.
            this.sentCounts = new byte[count + 1];
            this.sentCounts[count] = (byte) this.mode;
            try {
                counts = this.midlet.getAppProperty(this.countKey);
            } catch (Exception e) {
            }
            if (counts == null) {
                for (int i = 0; i < count; ++i) {
                    this.sentCounts[i] = 1;
                }
            } else {
                int i = 0;
                for (int j = 0; j < count; ++j) {
                    if (i >= counts.length()) {
                        this.sentCounts[j] = 1;
                    } else {
                        int i2 = counts.indexOf(",", i);
                        try {
                            if (i2 == -1) {
                                i2 = counts.length();
                            }
                            if (i > i2 - 1) {
                                this.sentCounts[j] = 1;
                            } else {
                                // E.g. " 4 " becomes 4 and "0" is raised to 1.
                                this.sentCounts[j] = (byte) Math.max(1, Integer.parseInt(counts.substring(i, i2).trim()));
                            }
                        } catch (Exception e) {
                            this.sentCounts[j] = 1;
                        }
                        // Skips past the comma; when no comma was found, i becomes length + 1, so
                        // every later item gets 1.
                        i = i2 + 1;
                    }
                }
                // The rebuilt array is written to record 1 only when a count property exists;
                // otherwise the defaults live in memory only.
                try {
                    if (this.recordStore.getNumRecords() > 0) {
                        this.recordStore.setRecord(1, this.sentCounts, 0, this.sentCounts.length);
                    } else {
                        this.recordStore.addRecord(this.sentCounts, 0, this.sentCounts.length);
                    }
                } catch (RecordStoreException e) {
                }
            }
        }
        // The store is closed here; SmsSender reopens it by name for each update.
        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    /**
     * Background thread for one send; it reads and writes the owner's fields directly.
     */
    private static class SmsSender extends Thread {
        private final SmsBilling owner;

        private SmsSender(SmsBilling owner) {
            this.owner = owner;
        }

        // sends the message, then lowers and stores the remaining count for the current item
        public void run() {
            MessageConnection conn = null;
            try {
                conn = (MessageConnection) Connector.open("sms://" + this.owner.smsDestination);
                TextMessage txtmsg = (TextMessage) conn.newMessage("text");
                txtmsg.setPayloadText(this.owner.smsPayload);
                conn.send(txtmsg);
                // The counter drops only after send returns; any exception before this leaves both
                // it and smsSent unchanged, and the exception is only printed.
                --this.owner.sentCounts[this.owner.currentIndex];
                this.owner.recordStore = null;
                // Opened without create, so a missing store throws here and smsSent stays false,
                // although the counter was already lowered in memory.
                this.owner.recordStore = RecordStore.openRecordStore(this.owner.recordStoreName, false);
                if (this.owner.recordStore != null) {
                    this.owner.recordStore.setRecord(1, this.owner.sentCounts, 0, this.owner.sentCounts.length);
                    this.owner.recordStore.closeRecordStore();
                }
                SmsBilling.smsSent = true;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            // The connection is closed whether or not sending succeeded.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
