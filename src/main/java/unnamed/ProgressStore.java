package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * SMS pay points ("levels") 1 to 20: their table, what is paid on each and the flags of what is
 * bought, kept in record store "paid", and the sending of an order's messages.
 */
public final class ProgressStore implements Runnable {
    /** One row a level: level, name, price of a message, messages, text shown before the cost. */
    public static String[][] levelTable;
    public static final int textColumn = 4;

    /** Of the level shown: money paid, messages sent, messages still to send. */
    public static int moneyPaid;
    public static int smsSent;
    public static int pendingCount;

    private static final String STORE = "paid";

    private SmsOrderScreen screen;
    private int level;
    private int variant;

    public static void loadTable() {
        String[] rows = ResourceLoader.readLines(new ProgressStore(), "/paypoints.txt");
        levelTable = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            levelTable[i] = Gfx.split(rows[i], '|');
        }
    }

    /** Pay point 2 has a variant a tower type and 19 one a hero; the others have one. */
    private static int variants(int level) {
        return level == 2 ? 10 : level == 19 ? 5 : 1;
    }

    /** Record of a level: a flag a variant, then the money paid on each variant. */
    private static byte[] record(int level) {
        if (!RecordStoreUtil.storeExists(STORE)) {
            RecordStoreUtil.recreateStore(STORE);
            for (int i = 1; i <= 20; i++) {
                RecordStoreUtil.appendRecord(STORE, new byte[2 * variants(i)]);
            }
        }
        return RecordStoreUtil.readBytesRecord(STORE, level);
    }

    private static int cost(int level) {
        if (levelTable == null) {
            loadTable();
        }
        return Integer.parseInt(levelTable[level - 1][2]) * Integer.parseInt(levelTable[level - 1][3]);
    }

    public static void loadLevel(int level, int variant) {
        byte[] r = record(level);
        moneyPaid = r[r.length / 2 + variant];
        pendingCount = (cost(level) - moneyPaid) / Integer.parseInt(levelTable[level - 1][2]);
    }

    /** A byte a variant, 1 where it is bought. */
    public static byte[] getLevelFlags(int level) {
        byte[] r = record(level);
        byte[] flags = new byte[r.length / 2];
        System.arraycopy(r, 0, flags, 0, flags.length);
        return flags;
    }

    public static boolean isUnlocked(int level) {
        return isUnlocked(level, 0);
    }

    public static boolean isUnlocked(int level, int variant) {
        return record(level)[variant] == 1;
    }

    private static void setFlags(int level, int variant, boolean all) {
        byte[] r = record(level);
        for (int i = 0; i < r.length / 2; i++) {
            if (all || i == variant) {
                r[i] = 1;
            }
        }
        RecordStoreUtil.writeBytesRecord(STORE, level, r);
    }

    private static void savePaid(int level, int variant, int paid) {
        byte[] r = record(level);
        r[r.length / 2 + variant] = (byte) paid;
        RecordStoreUtil.writeBytesRecord(STORE, level, r);
    }

    /** Sets the bought flag and grants what the level's text promises. */
    private static void grant(int level, int variant) {
        setFlags(level, variant, false);
        switch (level) {
            case 3:
            case 17:
                setFlags(2, 0, true);
                break;
            case 18:
            case 20:
                setFlags(19, 0, true);
                break;
            case 11:
            case 12:
                SaveData.getWallet().add(1000);
                SaveData.saveGold(SaveData.loadGold() + 500);
                break;
            case 13:
                SaveData.getWallet().add(2000);
                break;
            case 14:
                SaveData.saveGold(SaveData.loadGold() + 2000);
                break;
        }
    }

    /** Sends the messages still owed on the screen's order, on a thread of its own. */
    public void begin(SmsOrderScreen screen, int level, int variant) {
        this.screen = screen;
        this.level = level;
        this.variant = variant;
        new Thread(this).start();
    }

    public void run() {
        String[] info = SmsOrderScreen.smsInfo;
        int cost = cost(level);
        try {
            if (SmsOrderScreen.hasFreeSms && smsSent == 0) {
                send(info[6], info[5]);
            }
            while (moneyPaid < cost) {
                send(info[4], info[0] + info[1]);
                moneyPaid += Integer.parseInt(info[2]);
                smsSent++;
                pendingCount--;
                savePaid(level, variant, moneyPaid);
            }
        } catch (Exception e) {
            System.out.println("sms not sent: " + e);
        }
        if (moneyPaid >= cost) {
            grant(level, variant);
            savePaid(level, variant, 0);
            screen.paid = true;
        }
        screen.state = 2;
    }

    private static void send(String number, String text) throws Exception {
        MessageConnection c = (MessageConnection) Connector.open("sms://" + number);
        try {
            TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setPayloadText(text);
            c.send(m);
        } finally {
            c.close();
        }
    }
}
