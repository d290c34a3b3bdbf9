package unnamed;

/**
 * Stand-in for the SMS billing provider's code builder, which is not available here. It makes
 * plain codes from its arguments, asks a unit price of 2 and owes no free message.
 */
public final class SmsCodes {
    public static boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return s.length() > 0;
    }

    /** Channel code, game code, unit price, service number, and "true" when a free message is owed. */
    public static String[] buildSmsInfo(String vendor, String channel, String action, String model) {
        return new String[] {vendor + channel, action + model, "2", "1066" + vendor + channel, "false"};
    }

    /** The free message's code and number. */
    public static String[] buildSmsInfo(String vendor, String channel, String action, String model, String amount) {
        return new String[] {vendor + channel + action + amount, "1065" + vendor};
    }
}
