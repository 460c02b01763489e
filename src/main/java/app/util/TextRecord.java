/*
 * Holds a description, a label and a text string set through plain setters, and can read the text
 * as an int.
 */
package app.util;

public class TextRecord {
    private String description;
    private String label;
    private String text;

    public String getText() {
        return this.text;
    }

    /**
     * Text that is not a number, or null, prints the stack trace and returns -1, the same value
     * that the text "-1" gives.
     */
    public int getNumber() {
        int number;
        try {
            number = Integer.parseInt(this.text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            number = -1;
        }

        return number;
    }

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
