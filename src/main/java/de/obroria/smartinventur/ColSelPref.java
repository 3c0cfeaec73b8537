package de.obroria.smartinventur;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * Farbauswahl für die Bestandsfarben: speichert die Farbe als int unter ihrem Schlüssel, zeigt sie
 * als #AARRGGBB in der Zusammenfassung und als Farbfeld. Im Dialog wird die Farbe als Text
 * eingegeben und mit Color.parseColor gelesen; ein ungültiger Text lässt die alte Farbe stehen.
 */
public class ColSelPref extends DialogPreference {
    private final static String TAG = ColSelPref.class.getSimpleName();

    private int farbe = 0;
    private EditText eingabe;

    public ColSelPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.col_sel_pref);
        setWidgetLayoutResource(R.layout.col_sel_pref_swatch);
    }

    // Vorgabe aus der xml, z.B. android:defaultValue="#cc67cc00"
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        try {
            return Color.parseColor(a.getString(index));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            setFarbe(getPersistedInt(farbe));
        } else if (defaultValue != null) {
            setFarbe((Integer) defaultValue);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View farbfeld = view.findViewById(R.id.col_sel_pref_swatch);
        if (farbfeld != null) {
            farbfeld.setBackgroundColor(farbe);
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        eingabe = view.findViewById(R.id.col_sel_pref_text);
        eingabe.setText(hex(farbe));
        eingabe.setSelection(eingabe.getText().length());
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            try {
                int neu = Color.parseColor(eingabe.getText().toString().trim());
                if (callChangeListener(neu)) {
                    setFarbe(neu);
                }
            } catch (Exception e) {
                Log.e(TAG, "=== Keine gültige Farbe: " + eingabe.getText());
            }
        }
    }

    // Von ColDefault aufgerufen: neue Farbe speichern und anzeigen
    public void forceSetValue(int neu) {
        setFarbe(neu);
    }

    private void setFarbe(int neu) {
        farbe = neu;
        persistInt(neu);
        setSummary(hex(neu));
        notifyChanged();
    }

    private static String hex(int f) {
        return String.format("#%08X", f);
    }
}
