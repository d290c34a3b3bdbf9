package unnamed;

/** The codes of one SMS order, as SmsCodes builds them. */
public final class SmsInfo {
    public String channelCode;
    public String gameCode;
    public int unitPrice;
    public String serviceNumber;
    public int smsCount;
    /** The free message's code and number, null when none is owed. */
    public String freeCode;
    public String freeNumber;
}
