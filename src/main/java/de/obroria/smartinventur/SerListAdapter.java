/*
 * Binds each serial number of one article to a row with a checkbox, and writes every tick or
 * untick straight to the database. getView reuses convertView when the list passes one, so each
 * bind must set both the text and the checked state again from the SerListe at that position. The
 * click listener reads the new box state and stores it through DBDataSource.setSerienNrStatus,
 * using the inventory, store and EAN given to the constructor. It then copies the state into the
 * row object, and when the context is an ArtikelDetails and the call returns a non-negative count,
 * it passes the new Ist and change time to that screen.
 */
package de.obroria.smartinventur;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows the serial numbers of one article with a tick for "scanned". Ticking or unticking a row
 * stores the new state through DBDataSource.setSerienNrStatus; with counting on, the article's
 * Ist follows and the details screen shows the new Ist and change time.
 */
public class SerListAdapter extends ArrayAdapter<SerListe> {

    /**
     * Used to inflate rows and, when it is an ArtikelDetails, to send the new Ist back to that
     * screen.
     */
    private final Context context;
    private final int layout;
    private final ArrayList<SerListe> serials;
    private final String inventurId;
    private final String store;
    private final String ean;
    private final int useStore;
    private final boolean scanSerialCount;

    public SerListAdapter(Context context, int layout, ArrayList<SerListe> serials, String inventurId,
                          String store, String ean, int useStore, boolean scanSerialCount) {
        super(context, layout, serials);
        this.context = context;
        this.layout = layout;
        this.serials = serials;
        this.inventurId = inventurId;
        this.store = store;
        this.ean = ean;
        this.useStore = useStore;
        this.scanSerialCount = scanSerialCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        final SerListe ser = serials.get(position);
        TextView serNr = convertView.findViewById(R.id.ser_item_nr);
        final CheckBox serScanned = convertView.findViewById(R.id.ser_item_scanned);

        serNr.setText(ser.getSeriennr());
        // A null scanned means not counted, so any time string ticks the box; this runs on every
        // bind because a recycled row still shows the previous row's state.
        serScanned.setChecked(ser.getScanned() != null);
        serScanned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled by the time onClick runs, so this is the new
                // state.
                boolean status = serScanned.isChecked();
                String dateNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                int ist = DBDataSource.setSerienNrStatus(inventurId, ser.getSeriennr(), ean, store, useStore,
                        status, scanSerialCount);
                // Keeps the row object in step with the database, so a later rebind of this
                // position shows the same tick.
                ser.setScanned(status ? dateNow : null);
                // A negative return from setSerienNrStatus leaves the details screen unchanged,
                // and so does any other kind of context.
                if (ist >= 0 && context instanceof ArtikelDetails) {
                    ArtikelDetails details = (ArtikelDetails) context;
                    details.updateIst(ist);
                    details.updateScannedChanged(details.dataSource.DatumsFormat(dateNow, 0));
                }
            }
        });
        return convertView;
    }
}
