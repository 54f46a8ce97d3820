/*
 * Lets the user choose a location and lists the inventory items tied to it, filtered by three
 * checkboxes, as the starting point for item checks. A location is set either by typing its code
 * or by picking it from a dialog whose list narrows as text is typed. kodaValidate shows the
 * location's description, and filllistview requeries and rebinds the list. Tapping an item, or the
 * start button, opens PopisActivity with the item code (or an empty one), the location code and
 * its description.
 */
package org.solvora.mirosnt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class ZajemActivity extends Activity {
    sqldb dbHelper;

    TextView nahajaliscetxt;
    TextView rezultattxt;
    Button gumbisci;
    CheckBox neobdelanaos;
    CheckBox obdelanaos;
    CheckBox izlocenaos;

    EditText vnosnahajalisce;
    /**
     * zsifra and zopis hold the sifra and opis columns of the matched location. extranaha and
     * extraimeskl hold the location code and label sent to PopisActivity.
     */
    String zsifra = "";
    String zopis = "";
    String zodgovorni = "";
    String extranaha = "";
    String extraimeskl = "";

    private SimpleCursorAdapter dataAdapter;



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dbHelper = new sqldb(this);


        nahajaliscetxt = (TextView)findViewById(R.id.nahajaliscetxt);
        gumbisci = (Button) findViewById(R.id.buttonisci);
        vnosnahajalisce = (EditText)findViewById(R.id.vnosnahajalisce);
        neobdelanaos = (CheckBox)findViewById(R.id.neobdelanaos);
        obdelanaos = (CheckBox)findViewById(R.id.obdelanaos);
        izlocenaos = (CheckBox)findViewById(R.id.izlocenaos);
        rezultattxt = (TextView)findViewById(R.id.rezultattxt);

        gumbisci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PartDialog();
            }
        });

        Button gumbpopis = (Button) findViewById(R.id.gumbpopis);
        gumbpopis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without a location the check screen is not opened. Otherwise it starts with an
                // empty item code, so codes are entered there one after another and that screen
                // stays open after each save.
                if (vnosnahajalisce.getText().toString().equals("")) {
                    Toast.makeText(ZajemActivity.this, "Izberi nahajališče", Toast.LENGTH_LONG).show();

                }else {
                    extraimeskl = rezultattxt.getText().toString();
                    Intent intent = new Intent(getApplicationContext(), PopisActivity.class);
                    intent.putExtra("invstx", "");
                    intent.putExtra("extranaha", extranaha);
                    intent.putExtra("extraimeskl", extraimeskl);
                    startActivity(intent);
                }
            }

        });
        Button gumbnazaj = (Button) findViewById(R.id.gumbnazaj);
        gumbnazaj.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Each filter box refills the list from the current location text and the states of all
        // three boxes.
        neobdelanaos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                napolni();
            }
        });
        obdelanaos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                napolni();
            }
        });
        izlocenaos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                napolni();
            }
        });

        vnosnahajalisce.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_NULL:
                    case EditorInfo.IME_ACTION_NEXT:
                        // Only the down event of a hardware Enter is handled; the up event is
                        // consumed, and event is read only for IME_NULL.
                        if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }
                        // A known code fills the list and hides the keyboard. An unknown one
                        // leaves the list as it was, with the description cleared, and beeps.
                        boolean valid = kodaValidate();

                        if(valid==true){filllistview();hideKeybord();
                            return true;
                        }
                        final ToneGenerator tg1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                            tg1.startTone(ToneGenerator.TONE_PROP_BEEP);Toast.makeText(ZajemActivity.this, "Številka ne obstaja", Toast.LENGTH_LONG).show();
                        // Released once the short beep has played.
                        new Handler().postDelayed(new Runnable() { public void run() { tg1.release(); } }, 1000);
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        napolni();
    }

    /**
     * Runs even for an unknown code: the description is cleared, but the list is still requeried
     * with the typed text.
     */
    public void napolni(){
        kodaValidate();filllistview();hideKeybord();
        }


    /**
     * Unlike the lookup on the check screen, empty input counts as valid here, so an empty field
     * still lists items with the empty string passed to getosnvseznam as the location. A match
     * stores the location's code and description, and no match clears them. In both cases the
     * shown description is set from zopis.
     */
    public boolean kodaValidate() {
        Boolean vrni = false;
        String koda = vnosnahajalisce.getText().toString();
        if(koda.equals("")){return true;}
        vnosnahajalisce.setText(koda);
        Cursor izbrani = dbHelper.getnahaexact(koda);
        if (izbrani != null && izbrani.moveToFirst()) {
                vrni = true;
                int isifra = izbrani.getColumnIndex("sifra");
                int iopis = izbrani.getColumnIndex("opis");

                zsifra = izbrani.getString(isifra);
                zopis = izbrani.getString(iopis);

        }
            else
            {
                zsifra = "";
                zopis = "";
                rezultattxt.setText("");
                vrni = false;
            }
        if (izbrani != null) {izbrani.close();}
        rezultattxt.setText(zopis);
        return vrni;
    }


    /**
     * Requeries items for the typed location with the three filter states and binds them to list
     * rows. extranaha takes the typed text, not the matched code, so a later tap sends exactly
     * what is in the field.
     */
    private void filllistview(){String koda = vnosnahajalisce.getText().toString();
        final Cursor cursor = dbHelper.getosnvseznam(koda, neobdelanaos.isChecked(), obdelanaos.isChecked(), izlocenaos.isChecked());

        extranaha = koda;

        // Columns and row views pair by position: invs to invstxt, st to nahasttxt, opis to
        // opistxt, and naha to origsttxt.
        String[] columns = new String[] {
                "invs",
                "st",
                "opis",
                "naha"

        };

        int[] to = new int[] {
                R.id.invstxt,
                R.id.nahasttxt,
                R.id.opistxt,
                R.id.origsttxt

        };


        MyCursorAdapter dataAdapter = new MyCursorAdapter(
                this,
                R.layout.row,
                cursor,
                columns,
                to,
                0);

        ListView listView = (ListView) findViewById(R.id.listview);
        // The list's previous cursor is closed once the new adapter has replaced it.
        CursorAdapter stari = (CursorAdapter) listView.getAdapter();

        listView.setAdapter(dataAdapter);
        if (stari != null) {stari.getCursor().close();}
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final android.widget.AdapterView<?> listView, final View view, final int position, final long id) {
                // read the clicked row, not the last one the adapter bound
                cursor.moveToPosition(position);
                // Both values are read before any refill, because filllistview below closes this
                // cursor when it swaps adapters.
                String invstx = cursor.getString(cursor.getColumnIndex("invs"));
                String nahax = cursor.getString(cursor.getColumnIndex("nahaorig"));

                extraimeskl = rezultattxt.getText().toString();
                // With no location chosen, the row's original location becomes the location. It is
                // validated and listed, which also sets extranaha, and the check screen opens with
                // that location and its description.
                if (vnosnahajalisce.getText().toString().equals("")) {vnosnahajalisce.setText(nahax);kodaValidate();filllistview();extraimeskl = rezultattxt.getText().toString();Intent intent = new Intent(getApplicationContext(), PopisActivity.class);
                intent.putExtra("invstx", invstx);
                intent.putExtra("extranaha", extranaha);
                intent.putExtra("extraimeskl", extraimeskl);
                    startActivity(intent);

                        }
                else {
                    Intent intent = new Intent(getApplicationContext(), PopisActivity.class);
                    intent.putExtra("invstx", invstx);
                    intent.putExtra("extranaha", extranaha);
                    intent.putExtra("extraimeskl", extraimeskl);
                    startActivity(intent);
                }}
        });
}

    /**
     * Colours each row by its record: orange for status I, otherwise green when a found location
     * is stored, otherwise white. These are the same colours the check screen gives the
     * description.
     */
    private class MyCursorAdapter extends SimpleCursorAdapter {

        public MyCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView moves the adapter's cursor to position before binding, so getCursor
            // then reads the row being drawn.
            View view = super.getView(position, convertView, parent);
            Cursor cur = getCursor();
            String mnaha = cur.getString(cur.getColumnIndex("naha"));
            String mst = cur.getString(cur.getColumnIndex("st"));if(mst.equals("I")){view.setBackgroundColor(Color.rgb(255, 165, 0));}
                else {
                if (!mnaha.equals("")) {
                    view.setBackgroundColor(Color.rgb(113, 186, 81));
                } else {
                    view.setBackgroundColor(Color.WHITE);
                }
            }
            return view;
        }
    }



    //Particija dialog
    private void PartDialog() {
        // -1 means no row starts out checked.
        final int selectedItem = -1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // All locations; the count in the title comes from this first query and does not follow
        // the filter.
        final Cursor izbrani = dbHelper.getnahaseznam("");
        builder.setTitle("Izberi nahajališče (" +izbrani.getCount()+")").setCancelable(true);

        final EditText editText = new EditText(this);
        editText.setText("");
        editText.setTextColor(Color.BLACK);
        editText.setSingleLine(true);
        editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.abc_ic_search,0,0,0);
        builder.setView(editText);

        // Rows are labelled from the idnaziv column. A tap copies the checked row's code and
        // description into the screen, closes the first cursor, dismisses the dialog and refreshes
        // through napolni.
        builder.setSingleChoiceItems(izbrani, selectedItem, "idnaziv", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ListView lw = ((AlertDialog)dialog).getListView();
                // The checked row comes from the list's current adapter, so after filtering it is
                // a row of the filtered cursor.
                Cursor cur = (Cursor) lw.getAdapter().getItem(lw.getCheckedItemPosition());
                if (cur != null) {
                    zsifra = cur.getString(cur.getColumnIndex("sifra"));
                    zopis = cur.getString(cur.getColumnIndex("opis"));
                    zodgovorni = cur.getString(cur.getColumnIndex("odgovorni"));
                    rezultattxt.setText(zopis);
                    vnosnahajalisce.setText(zsifra);
                }
                izbrani.close();
                dialog.dismiss();
                napolni();
            }
        });

        final AlertDialog ad = builder.show();

        final ListView lw = ad.getListView();
        final CursorAdapter cad = (CursorAdapter)lw.getAdapter();

        // Filtering requeries locations with the typed text instead of narrowing rows in memory,
        // and the adapter then takes the returned cursor.
        cad.setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {

                Cursor cur = dbHelper.getnahaseznam(constraint.toString());
                return cur;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search icon is removed once typing starts and is not shown again.
                editText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                String misci = editText.getText().toString();
                cad.getFilter().filter(misci);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Hides the soft keyboard through the window of the focused view; with no focused view nothing
     * happens.
     */
    public void hideKeybord() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
