/*
 * Binds each ArtikelListe in a list to one row view for an Android list. It inflates one of two
 * row layouts, depending on SollAnz, and reuses inflated rows through a ViewHolder stored as the
 * view tag. It fills the rows from the article getters. When colouring is enabled and the soll
 * column is shown, each getView call reads colour settings from the default SharedPreferences and
 * picks a row background by comparing ist with soll. ColDefault writes those same preference keys.
 */
package de.obroria.smartinventur;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ArtikelListAdapter extends ArrayAdapter {

    private final static String TAG = ArtikelListAdapter.class.getSimpleName();
    private Context context;
    /**
     * When this is 1, rows use artikel_liste_item, show soll and can be coloured; any other value
     * uses artikel_ohne_soll_liste_item. It is final, so a recycled convertView always has the
     * layout that this adapter chose.
     */
    private final int SollAnz;
    /**
     * When this is 1, the EAN line also gets the artnr on a second line.
     */
    private final int ArtNrAnz;

    /**
     * Holds the same list that is passed to super, so a position from getView indexes both.
     */
    private ArrayList<ArtikelListe> artikel;
    public ArtikelListAdapter(
            Context context,
            int textViewResourceId,
            ArrayList items, int sollanz, int artnranz) {
        super(context, textViewResourceId, items);
        this.context = context;
        this.artikel = items;
        this.SollAnz=sollanz;
        this.ArtNrAnz=artnranz;
    }

    /**
     * Caches the row's TextViews so that reused rows skip findViewById.
     */
    private class ViewHolder {
        TextView artikel_ean;
        TextView artikel_bezeichnung;
        TextView artikel_soll;
        TextView artikel_ist;
        TextView artikel_scanned;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int soll;
        int ist;
        String scanned;


        // Preferences are read again on every call, so colour changes show on the next redraw.
        // Missing colour keys give 0, which Android treats as fully transparent.
        SharedPreferences PreferenceSetting=PreferenceManager.getDefaultSharedPreferences(this.context);
        int col_ok_stock = PreferenceSetting.getInt("setting_ok_stock", 0);
        int col_over_stock = PreferenceSetting.getInt("setting_over_stock", 0);
        int col_less_stock = PreferenceSetting.getInt("setting_less_stock", 0);
        int col_not_scanned = PreferenceSetting.getInt("setting_not_scanned", 0);
        boolean setbgcolors = PreferenceSetting.getBoolean("setting_setbgcolors", true);

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (SollAnz ==1) {
                convertView = vi.inflate(R.layout.artikel_liste_item, null);
            } else {
                convertView = vi.inflate(R.layout.artikel_ohne_soll_liste_item, null);
            }


            // create a new "Holder" with subviews
            holder = new ViewHolder();
            holder.artikel_ean = convertView.findViewById(R.id.artikel_ean);
            holder.artikel_bezeichnung = convertView.findViewById(R.id.artikel_bezeichnung);
            holder.artikel_soll = convertView.findViewById(R.id.artikel_soll);
            holder.artikel_ist = convertView.findViewById(R.id.artikel_ist);
            holder.artikel_scanned = null;


            // hang onto this holder for future recyclage
            convertView.setTag(holder);
        }else{
            // skip all the expensive inflation/findViewById
            // and just get the holder you already made
            holder = (ViewHolder) convertView.getTag();
        }



        // Values are read from the item on every call, whether the row is new or reused.
        ArtikelListe ar = artikel.get(position);

        ist = ar.getIst();
        soll = ar.getSoll();
        scanned = ar.getScanned();

        if (ArtNrAnz == 1) {
            holder.artikel_ean.setText(ar.getEan() + "\n" + ar.getArtnr());
        } else {
            holder.artikel_ean.setText(ar.getEan());
        }

        holder.artikel_bezeichnung.setText(ar.getBezeichnung());
        // artikel_soll is written only with the layout that SollAnz 1 selects.
        if (SollAnz ==1) {
            holder.artikel_soll.setText(String.valueOf(ar.getSoll()));
        }
        holder.artikel_ist.setText(String.valueOf(ar.getIst()));

        // Example: with ist 3 and soll 5 the row gets col_less_stock; with 5 and 5 it gets
        // col_ok_stock; with 7 and 5 it gets col_over_stock.
        if (setbgcolors == true) {
            if (SollAnz == 1) {
                if (scanned != null) {
                    if (ist < soll) {
                        convertView.setBackgroundColor(col_less_stock);
                    } else if (ist == soll) {
                        convertView.setBackgroundColor(col_ok_stock);
                    } else if (ist > soll) {
                        convertView.setBackgroundColor(col_over_stock);
                    }
                } else {
                    // A null scanned marks an item that has not been scanned, whatever its counts
                    // are.
                    convertView.setBackgroundColor(col_not_scanned);
                }
            }
        }

        return convertView;
    }
}
