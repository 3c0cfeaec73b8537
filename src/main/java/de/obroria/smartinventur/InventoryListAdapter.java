/*
 * Builds list rows from the inventory_liste_items layout for each InventurListe in the list given
 * to the constructor. getView reuses a recycled row when one is passed in, looking up its four
 * TextViews only on first inflation and keeping them in a ViewHolder tag. The start and end texts
 * are chosen by which of the two dates is null, and the end line is hidden while no start is set.
 */
package de.obroria.smartinventur;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class InventoryListAdapter extends ArrayAdapter {

    private Context context;
    /**
     * This is the same list handed to the superclass. getView reads its positions as
     * InventurListe, so although the constructor accepts a raw ArrayList, any other element type
     * fails with a ClassCastException when its row is drawn.
     */
    private ArrayList<InventurListe> artikel;
    private class ViewHolder {
        TextView inventory_date_created;
        TextView inventory_description;
        TextView inventory_startdate;
        TextView inventory_enddate;
    }

    public InventoryListAdapter(Context context, int resource, ArrayList artikel) {
        super(context, resource , artikel);
        this.context = context;
        this.artikel = artikel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ViewHolder holder = null;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.inventory_liste_items, null);
            holder = new ViewHolder();
            holder.inventory_date_created = v.findViewById(R.id.inventory_date_created);
            holder.inventory_description = v.findViewById(R.id.inventory_description);
            holder.inventory_startdate = v.findViewById(R.id.inventory_startdate);
            holder.inventory_enddate = v.findViewById(R.id.inventory_enddate);
            v.setTag(holder);
        }
        else {
            // A recycled row carries the ViewHolder that was set as its tag when it was inflated.
            holder = (ViewHolder) v.getTag();
        }

        // Inventur der Position
        InventurListe i = artikel.get(position);

        holder.inventory_date_created.setText(i.getDate());
        holder.inventory_description.setText(i.getDescription());

        // There are three states. With no start, the not-started text shows and the end line is
        // hidden. With a start but no end, the started label, a space and the start string show,
        // followed by the not-ended text. With both, both dates show, each after its label.
        if (i.getInventurstart() == null) {
            holder.inventory_startdate.setText(R.string.inventur_noch_nicht_gestartet);
            holder.inventory_enddate.setText("");
            holder.inventory_enddate.setVisibility(View.GONE);

        } else {
            String inventurstart = context.getResources().getString(R.string.inventur_gestartet);
            inventurstart = inventurstart +" "+ i.getInventurstart();
            holder.inventory_startdate.setText(inventurstart);

            if (i.getInventurend()==null) {
                holder.inventory_enddate.setText(R.string.inventur_noch_nicht_beendet);
                // Visibility is set in every branch because a recycled row may still carry GONE
                // from an earlier not-started item.
                holder.inventory_enddate.setVisibility(View.VISIBLE);
            }
            else {
                String inventurend = context.getResources().getString(R.string.inventur_beendet);
                inventurend = inventurend +" "+ i.getInventurend();
                holder.inventory_enddate.setText(inventurend);
                holder.inventory_enddate.setVisibility(View.VISIBLE);
            }
        }

        return v;
    }
}
