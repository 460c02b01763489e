/*
 * Collects helpers for hex conversion, clock-style time text, percentages, number labels, Blowfish
 * CBC transforms, HTTP text fetches and MD5 digests. Hex text goes through hexToBytes into the
 * cipher and comes back out through bytesToHex. formatTime, formatSeconds and formatSignedTime
 * build h:mm:ss text and can pass it to stripLeadingZeros, while parseDuration reads such text
 * back; both directions use the shared secondsPerUnit table.
 */
package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class MiscUtil {
    /**
     * Uppercase digits indexed by nibble value 0 to 15, used by bytesToHex.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Seconds in an hour, a minute and a second, in that order; formatTime and parseDuration both
     * index it, so changing it changes both.
     */
    public static int[] secondsPerUnit = new int[]{3600, 60, 1};

    /**
     * Maps one hex character to 0..15 by its offset from '0', 'A' or 'a', and returns -1 for
     * anything else so hexToBytes can reject it.
     */
    private static int hexDigitValue(char c) {
        if ('0' <= c && c <= '9') {
            return c - 48;
        } else if ('A' <= c && c <= 'F') {
            return c - 65 + 10;
        } else {
            return 'a' <= c && c <= 'f' ? c - 97 + 10 : -1;
        }
    }

    /**
     * Each pair of characters becomes one byte, high digit first: "1F" gives 1*16+15 = 31, and ""
     * gives an empty array. An odd length or any non-hex character throws
     * IllegalArgumentException.
     */
    public static byte[] hexToBytes(String hex) {
        int length = hex.length();
        if (length % 2 != 0) {
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + hex);
        } else {
            byte[] bytes = new byte[length / 2];

            for(int index = 0; index < length; index += 2) {
                int high = hexDigitValue(hex.charAt(index));
                int low = hexDigitValue(hex.charAt(index + 1));
                if (high == -1 || low == -1) {
                    throw new IllegalArgumentException("contains illegal character for hexBinary: " + hex);
                }

                bytes[index / 2] = (byte)(high * 16 + low);
            }

            return bytes;
        }
    }

    /**
     * Only text with at least three colon-separated parts changes, and any parts past the third
     * are dropped. Leading zeros come off the hours; if none remain, the hours are left out and
     * one leading zero comes off the minutes, so "00:05:30" becomes "5:30" and "01:05:30" becomes
     * "1:05:30".
     */
    public static String stripLeadingZeros(String time) {
        String[] parts = time.split(":");
        if (parts.length > 2) {
            parts[0] = parts[0].replaceAll("^0*", "");
            if (parts[0].equals("") && parts[1].startsWith("0")) {
                parts[1] = parts[1].substring(1);
            }

            time = (!parts[0].equals("") ? parts[0] + ":" : "") + parts[1] + ":" + parts[2];
        }

        return time;
    }

    /**
     * Uses one hour digit and no stripping: 75 becomes "0:01:15".
     */
    public static String formatSeconds(int seconds) {
        return formatTime(seconds, 1, false);
    }

    /**
     * Each character is drawn from the 62 letters and digits by java.util.Random; a length of 0
     * gives "" and a negative length throws from the StringBuilder constructor.
     */
    public static String randomAlphanumeric(int length) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder builder = new StringBuilder(length);

        for(int index = 0; index < length; ++index) {
            builder.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }

        return builder.toString();
    }

    /**
     * An hourDigits of 1 pads hours to one digit, and any other value pads to two; hours of 100 or
     * more print in full. For 3725 seconds, hours is 1, remainder 125, minutes 2 and secs 5,
     * giving "01:02:05" with two digits or "1:02:05" after stripZeros.
     */
    public static String formatTime(int seconds, int hourDigits, boolean stripZeros) {
        // 362439 is a placeholder value shown as "99:99:99"
        if (seconds == 362439) {
            return "99:99:99";
        } else {
            int hours = seconds / secondsPerUnit[0];
            int remainder = seconds - secondsPerUnit[0] * hours;
            int minutes = remainder / secondsPerUnit[1];
            int secs = remainder - secondsPerUnit[1] * minutes;
            String[] parts = new String[3];
            if (hourDigits == 1) {
                parts[0] = String.format("%01d", hours);
            } else {
                parts[0] = String.format("%02d", hours);
            }

            parts[1] = String.format("%02d", minutes);
            parts[2] = String.format("%02d", secs);
            // parts[0] is never empty here, so the hours always appear before any stripping.
            String text = (!parts[0].equals("") ? parts[0] + ":" : "") + parts[1] + ":" + parts[2];
            return stripZeros ? stripLeadingZeros(text) : text;
        }
    }

    /**
     * Truncates toward zero: percentOf(25, 7) computes 1.75 and returns 1.
     */
    public static int percentOf(int percent, int value) {
        return (int)((double)percent / 100.0D * (double)value);
    }

    /**
     * Returns part as a whole percentage of total, truncated, so 1 of 3 gives 33. A total of 0
     * gives Integer.MAX_VALUE for a positive part and 0 for a zero part, by Java's float-to-int
     * rules.
     */
    public static int percentOfLong(long part, long total) {
        return (int)((float)part * 100.0F / (float)total);
    }

    /**
     * The result is offset + value * factor, printed with Locale.US so the decimal mark is a dot.
     * The suffix goes on before any plus sign, and the plus is added only for results above zero:
     * value 5, offset 1, factor 2, "%.1f" and " dB" give "+11.0 dB".
     */
    public static String formatNumber(double value, double offset, double factor, String suffix, boolean showPlus, String format) {
        offset += value * factor;
        String text = String.format(Locale.US, format, offset);
        if (suffix != null) {
            text = text + suffix;
        }

        // The sign test uses the unrounded number, so 0.01 printed with "%.1f" still gets "+0.0".
        if (offset > 0.0D && showPlus) {
            text = "+" + text;
        }

        return text;
    }

    /**
     * mode is a Cipher mode constant such as Cipher.ENCRYPT_MODE. With NoPadding the data must be
     * a whole number of 8-byte Blowfish blocks and the IV exactly 8 bytes. Any failure, including
     * bad hex or a wrong length, prints the stack trace and returns null.
     */
    public static String blowfishCrypt(int mode, String keyHex, String ivHex, String dataHex) {
        try {
            byte[] keyBytes = hexToBytes(keyHex);
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "Blowfish");
            byte[] ivBytes = hexToBytes(ivHex);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            Cipher cipher = Cipher.getInstance("Blowfish/CBC/NoPadding");
            cipher.init(mode, keySpec, ivSpec);
            byte[] input = hexToBytes(dataHex);
            byte[] output = cipher.doFinal(input);
            return bytesToHex(output);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        byte[] source = bytes;
        int length = bytes.length;

        for(int index = 0; index < length; ++index) {
            byte value = source[index];
            // The shift sign-extends negative bytes, but masking with 15 keeps only the high
            // nibble: (byte)0xAB is -85, -85 >> 4 is -6, and -6 & 15 is 10, giving 'A'.
            builder.append(HEX_DIGITS[value >> 4 & 15]);
            builder.append(HEX_DIGITS[value & 15]);
        }

        return builder.toString();
    }

    /**
     * With remaining set and a real total, shows the time left with a leading minus: seconds 30,
     * total 90 and one hour digit give "-0:01:00". Otherwise, or when total is the 362439
     * placeholder, shows seconds as elapsed time.
     */
    public static String formatSignedTime(int seconds, int hourDigits, int total, boolean remaining) {
        return remaining && total != 362439 ? "-" + formatTime(total - seconds, hourDigits, false) : formatTime(seconds, hourDigits, false);
    }

    /**
     * A malformed or null address gives "" instead of an exception.
     */
    public static final String getHost(String address) {
        try {
            URL url = new URL(address);
            return url.getHost();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Both the connect and the read time out after 5000 ms. Any status other than 200 gives null,
     * and IO errors reach the caller.
     */
    public static String fetchText(String address) throws IOException {
        URL url = new URL(address);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.connect();
        if (connection.getResponseCode() != 200) {
            connection.disconnect();
            return null;
        } else {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line = null;

            try {
                // readLine drops line terminators, so a multi-line body comes back joined into one
                // line.
                while((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } finally {
                reader.close();
            }
            return builder.toString();
        }
    }

    /**
     * Parts line up with the right end of secondsPerUnit, so "5:30" uses offset 1 and gives
     * 5*60+30 = 330, while "1:02:03" gives 3723. With more than three parts only the first three
     * count. null gives 0, and any non-numeric part, including the "" produced by an empty string,
     * gives -1.
     */
    public static int parseDuration(String text) {
        if (text == null) {
            return 0;
        } else {
            String[] parts = text.split(":");
            int total = 0;
            int count = Math.min(parts.length, secondsPerUnit.length);
            int offset = secondsPerUnit.length - count;

            for(int index = 0; index < count; ++index) {
                try {
                    total += Integer.parseInt(parts[index]) * secondsPerUnit[offset + index];
                } catch (NumberFormatException e) {
                    total = -1;
                    break;
                }
            }

            return total;
        }
    }

    public static final String buildUrl(String host, int port) {
        return "http://" + host + ":" + port;
    }

    /**
     * Hashes the text's bytes in the platform default charset, so non-ASCII input can hash
     * differently from one platform to another. Each byte becomes two lowercase hex digits, 32
     * characters in all, unlike the uppercase output of bytesToHex. A missing MD5 provider gives
     * "".
     */
    public static final String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte[] hash = digest.digest();
            StringBuilder builder = new StringBuilder();
            int length = hash.length;

            for(int index = 0; index < length; ++index) {
                byte value = hash[index];

                String hex;
                // The empty-bodied loop adds leading zeros until the byte's hex text has two
                // digits, so 10 becomes "0a".
                for(hex = Integer.toHexString(255 & value); hex.length() < 2; hex = "0" + hex) {
                }

                builder.append(hex);
            }

            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
