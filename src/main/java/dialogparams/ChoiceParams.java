/*
 * Adds an ordered key-to-label map and a preselected key to the base dialog parameters and carries
 * both through a Parcel after the base fields.
 */
package dialogparams;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import dialogtype.DialogType;

/**
 * A radio list of choices, key to label, in the map's order; the selected key starts checked.
 */
public class ChoiceParams extends DialogParameters<ChoiceParams> {
    /**
     * LinkedHashMap keeps insertion order, which is the order the choices are written and listed.
     */
    private Map<String, CharSequence> choices = new LinkedHashMap<>();
    private String selectedKey;

    public ChoiceParams() {
        setType(DialogType.SINGLE_CHOICE_DIALOG);
    }

    protected ChoiceParams(Parcel in) {
        super(in);
        // Field initializers have already run once super(in) returns, so this fills a fresh empty
        // map; a count of zero reads no pairs.
        for (int i = in.readInt(); i > 0; i--) {
            choices.put(in.readString(), TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in));
        }
        selectedKey = in.readString();
    }

    /**
     * Example: choices {a=One, b=Two} write 2, then a, One, b, Two, then the selected key, all
     * after the base fields; the parcel constructor reads them back in that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(choices.size());
        for (Map.Entry<String, CharSequence> choice : choices.entrySet()) {
            dest.writeString(choice.getKey());
            TextUtils.writeToParcel(choice.getValue(), dest, flags);
        }
        dest.writeString(selectedKey);
    }

    public static final Creator<ChoiceParams> CREATOR = new Creator<ChoiceParams>() {
        @Override
        public ChoiceParams createFromParcel(Parcel in) {
            return new ChoiceParams(in);
        }

        @Override
        public ChoiceParams[] newArray(int size) {
            return new ChoiceParams[size];
        }
    };

    public ChoiceParams setChoices(Map<String, CharSequence> choices) {
        // The map is copied, so later changes to the caller's map do not reach these parameters.
        this.choices = new LinkedHashMap<>(choices);
        return this;
    }

    public ChoiceParams setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
        return this;
    }

    public Map<String, CharSequence> getChoices() {
        return choices;
    }

    public String getSelectedKey() {
        return selectedKey;
    }
}
