package unnamed;

/**
 * Digit conversion between Persian and English digits, and the phone and referral-code rules.
 */
public class NumberFormatter {

    private static final char[] PERSIAN_DIGITS = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};

    /**
     * Replaces Persian and Arabic-Indic digits with English ones; other characters stay.
     */
    public static String toEnglishDigits(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '۰' && c <= '۹')
                builder.append((char) ('0' + (c - '۰')));
            else if (c >= '٠' && c <= '٩')
                builder.append((char) ('0' + (c - '٠')));
            else
                builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Replaces English digits with Persian ones for display; other characters stay.
     */
    public static String toPersianDigits(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= '0' && c <= '9')
                builder.append(PERSIAN_DIGITS[c - '0']);
            else
                builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Brings a mobile number to the form 09xxxxxxxxx: English digits, no spaces or dashes, and a
     * leading +98, 0098 or 98 replaced by 0.
     */
    public static String formatPhoneNumber(String phone) {
        String digits = toEnglishDigits(phone).replaceAll("[\\s\\-()]", "");
        if (digits.startsWith("+98"))
            digits = "0" + digits.substring(3);
        else if (digits.startsWith("0098"))
            digits = "0" + digits.substring(4);
        else if (digits.startsWith("98") && digits.length() == 12)
            digits = "0" + digits.substring(2);
        else if (digits.startsWith("9") && digits.length() == 10)
            digits = "0" + digits;
        return digits;
    }

    /**
     * True for an Iranian mobile number in any of the forms formatPhoneNumber accepts.
     */
    public static boolean isValidPhoneNumber(String phone) {
        return formatPhoneNumber(phone).matches("09[0-9]{9}");
    }

    /**
     * A referral code is another user's code: six letters or digits.
     */
    public static boolean isValidReferralCode(String code) {
        return toEnglishDigits(code).trim().matches("[A-Za-z0-9]{6}");
    }
}
