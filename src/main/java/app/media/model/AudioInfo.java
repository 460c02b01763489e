/*
 * Holds a stream's technical properties as strings and turns some of them into display text.
 * Bitrate is converted from kbit/s to bytes per second when set, and back to kbit/s when shown.
 * The duration is trimmed of its fraction, and the sample rate is shown in kHz. The MIME type is
 * mapped to a short format name, with the DLNA profile from the same string as the fallback.
 */
package app.media.model;

import java.util.Locale;

import app.localization.Messages;

public class AudioInfo {
    private String byteRate;
    private String bitDepth;
    /**
     * Starts as the same placeholder that getDisplayDuration returns for a missing or zero
     * duration.
     */
    private String duration   = "99:99:99";
    private String channels;
    private String mimeType;
    private String url;
    private String sampleRate;
    private String size;


    public String getByteRate() {
        return byteRate;
    }


    public void setBitrateKbps(String bitrate) {
        if ((bitrate == null) || (bitrate.length() == 0)) return;
        try {
            // All arithmetic here is on int, so the division already truncates before Math.round;
            // "320" gives 320*1000/8 = 40000. Empty or non-numeric input leaves the previous
            // byteRate in place.
            this.byteRate = String.valueOf(Math.round(Integer.valueOf(bitrate) * 1000 / 8));
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    public String getBitDepth() {
        return bitDepth;
    }


    public String getDuration() {
        return duration;
    }


    public String getDisplayDuration() {
        int ndx;
        String trimmed;
        String s = "99:99:99";
        if (duration != null) {
            // A fraction is cut only after a dot past position 0: "0:03:25.000" becomes "0:03:25".
            // A duration of "0:00:00" is replaced by the placeholder.
            ndx = duration.indexOf(".");
            trimmed = (ndx > 0) ? duration.substring(0, ndx) : duration;
            s = (!trimmed.equals("0:00:00")) ? trimmed : s;
        }

        return s;
    }


    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }


    public String getChannels() {
        return channels;
    }


    public String getMimeType() {
        return mimeType;
    }


    public String getUrl() {
        return url;
    }


    public String getSampleRate() {
        return sampleRate;
    }


    public String getSampleRateText() {
        if ((sampleRate == null) || (sampleRate.length() == 0)) return "";
        try {
            // "44100" gives 44.1 and the text "44.1" plus the translated unit. Locale.US keeps the
            // dot as the decimal separator whatever the default locale is.
            float samplingRate = Float.valueOf(sampleRate) / 1000;
            return String.format(Locale.US, "%.1f", samplingRate) + " " + Messages.translate("SAMPLING_FREQUENCY_KHZ");
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return "";
    }


    public String getSize() {
        return size;
    }


    public void setByteRate(String byteRate) {
        this.byteRate = byteRate;
    }


    public void setBitDepth(String bitDepth) {
        this.bitDepth = bitDepth;
    }


    public void setDuration(String duration) {
        this.duration = duration;
    }


    public void setUrl(String url) {
        this.url = url;
    }


    public String getFormatName() {
        if (mimeType == null) return "";
        String format = "";
        String lowerCase = mimeType.toLowerCase(Locale.getDefault());
        // Splitting on the marker yields a second part only when text follows "audio/":
        // "audio/x-flac" gives ["", "x-flac"]. Substring tests then pick the name, and the first
        // match wins.
        String[] mimeParts = lowerCase.split("audio/");
        if (mimeParts.length > 1) {
            if (mimeParts[1].contains("flac")) {
                format = "FLAC";
            }
            else if (mimeParts[1].contains("mp4")) {
                format = "MP4";
            }
            else if (mimeParts[1].contains("wav")) {
                format = "WAV";
            }
            else if (mimeParts[1].contains("musepack")) {
                format = "MPC";
            }
            else if (mimeParts[1].contains("ape")) {
                format = "APE";
            }
            else if (mimeParts[1].contains("ogg")) {
                format = "OGG";
            }
            else if (mimeParts[1].contains("x-mpegurl")) {
                format = "WMA";
            }
            else if (mimeParts[1].contains("mpeg")) {
                return "MP3";
            }
            else if (mimeParts[1].contains("aac")) {
                return "AAC";
            }
            else if (mimeParts[1].contains("wma")) {
                format = "WMA";
            }
            else {
                format = this.extractDlnaProfile();
            }

            return format;
        }

        mimeParts = mimeType.toLowerCase(Locale.getDefault()).split("video/");
        if (mimeParts.length > 1) {
            return (mimeParts[1].contains("flv")) ?
                    "FLV" : (mimeParts[1].contains("mp4")) ? "MP4" : (mimeParts[1].contains("quicktime")) ? "MOV" : this.extractDlnaProfile();
        }
        // Unlike the other branches, this one only sets format and falls through to the
        // "application/" check below.
        if (mimeType.toLowerCase(Locale.getDefault()).split("image/").length > 1) {
            format = this.extractDlnaProfile();
        }

        mimeParts = mimeType.toLowerCase(Locale.getDefault()).split("application/");
        if (mimeParts.length > 1) {
            if (mimeParts[1].contains("ogg")) {
                format = "OGG";
            } else {
                format = this.extractDlnaProfile();
            }
        }

        return format;
    }


    private String extractDlnaProfile() {
        // The marker is matched case-sensitively on the unlowercased mimeType. For
        // "...;DLNA.ORG_PN=MP3;DLNA.ORG_OP=01" the text up to the next semicolon, "MP3", is
        // returned.
        return (mimeType.contains("DLNA.ORG_PN=")) ? mimeType.split("DLNA.ORG_PN=")[1].split(";")[0] : "";
    }


    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }


    public void setSize(String size) {
        this.size = size;
    }


    public String getBitrateText() {
        if ((byteRate == null) || (byteRate.length() == 0)) return "";
        String s = "";
        long kbit;
        try {
            // This is the reverse of setBitrateKbps: "40000" gives 40000*8/1000 = 320 and the text
            // "320" plus the unit. Rates under 10 kbit/s and non-numeric values give "".
            kbit = Math.round(Long.valueOf(byteRate) * 8 / 1000);
            if (kbit >= 10) {
                s = Long.toString(kbit) + " " + Messages.translate("BITRATE_KBPS");
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return s;
    }


    public void setChannels(String channels) {
        this.channels = channels;
    }

}
