/*
 * Holds one contact phone row that PhoneInternationalizer.Analyse found convertible: its data row
 * id, the contact's name, the number as stored and its E.164 form, with a flag that callers can
 * change; PhoneInternationalizer.update reads only the id and the E.164 form.
 */
package ru.evlalia.phoneinternationalizer;

// One phone number of the contacts that can be rewritten in international form
public class PhoneAnalysisResult {
    private long id;
    private String displayName;
    private String original;
    private String formatted;
    /**
     * Starts true, so a new result counts as chosen until setSelected(false) is called.
     */
    private boolean selected = true;

    public PhoneAnalysisResult(long id, String displayName, String original, String formatted) {
        this.id = id;
        this.displayName = displayName;
        this.original = original;
        this.formatted = formatted;
    }

    public long getId() {
        return id;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOriginal() {
        return original;
    }

    public String getFormatted() {
        return formatted;
    }
}
