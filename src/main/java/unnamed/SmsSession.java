package unnamed;

/**
 * The order being built, and its pay string kept in the level's slot of record store "pdj", so a
 * later order of the level reuses its codes.
 */
public final class SmsSession {
    public static SmsInfo info;
    public static String freeCode;
    public static String freeNumber;
    public static String channelCode;
    public static String gameCode;
    public static int unitPrice;
    public static int smsCount;
    public static String serviceNumber;
    /** The pay string last built. */
    public static String smsInfo;

    /** Keeps the shown order's pay string in the level's slot. */
    public static void recordPurchase(int level) {
        String[] fields = SmsOrderScreen.smsInfo;
        String pay = fields[0];
        for (int i = 1; i < fields.length; i++) {
            pay += "|" + fields[i];
        }
        RecordStoreUtil.writeStringRecord("pdj", level, pay);
    }

    public static void clearPurchase(int level) {
        RecordStoreUtil.writeStringRecord("pdj", level, "null");
    }
}
