/*
 * Resets the stock colours when its dialog is confirmed. It writes four fixed ARGB colours, parsed
 * from #AARRGGBB strings, to the default SharedPreferences under the keys ArtikelListAdapter
 * reads. It then pushes the same values into the matching ColSelPref entries, so the open settings
 * screen shows them.
 */
package de.obroria.smartinventur;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;

public class ColDefault extends DialogPreference {
    private final static String TAG = ColDefault.class.getSimpleName();


    public ColDefault(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        SharedPreferences PreferenceSetting=PreferenceManager.getDefaultSharedPreferences(this.getContext());
        // A cancelled dialog leaves both the stored colours and the shown preferences unchanged.
        if (positiveResult){
            try {
                SharedPreferences.Editor edit = PreferenceSetting.edit();
                edit.putInt("setting_ok_stock", Color.parseColor("#cc67cc00"));
                edit.putInt("setting_over_stock", Color.parseColor("#ccdb4e5c"));
                edit.putInt("setting_less_stock", Color.parseColor("#cc7189e5"));
                edit.putInt("setting_not_scanned", Color.parseColor("#ccffffff"));
                // commit writes synchronously, so the stored colours are saved before any
                // on-screen preference is touched.
                edit.commit();

                // The lookup is by preference key, and the cast expects each of these keys to
                // belong to a ColSelPref.
                ColSelPref forceset = (ColSelPref) getPreferenceManager().findPreference("setting_ok_stock");
                forceset.forceSetValue(Color.parseColor("#cc67cc00"));
                forceset = (ColSelPref) getPreferenceManager().findPreference("setting_over_stock");
                forceset.forceSetValue(Color.parseColor("#ccdb4e5c"));
                forceset = (ColSelPref) getPreferenceManager().findPreference("setting_less_stock");
                forceset.forceSetValue(Color.parseColor("#cc7189e5"));
                forceset = (ColSelPref) getPreferenceManager().findPreference("setting_not_scanned");
                forceset.forceSetValue(Color.parseColor("#ccffffff"));

            } catch (Exception e) {
                // Any exception here is only logged. If it happens after commit, the stored
                // colours stay reset even if some on-screen values were not updated.
                Log.e(TAG, "=== Write Settings failes");
            }
        }
    }

}
