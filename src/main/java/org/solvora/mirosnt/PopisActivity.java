/*
 * Records the inventory check of one item at a location chosen on the calling screen. The caller
 * passes an item code (possibly empty), a location code and a location label. The code typed or
 * scanned into the input field is looked up by kodaValidate, which fills the form from the stored
 * record. Confirming that field with a known code and a location marks the item as found there
 * through updateinfo. posodobi then writes the form back through sqldb and clears the field for
 * the next code, while the save button writes the form as it stands.
 */
package org.solvora.mirosnt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Receives the status spinner's selections through onItemSelected.
 */
public class PopisActivity extends Activity implements AdapterView.OnItemSelectedListener{
    TextView rezultatIme;
    EditText vnosinvst;
    EditText orignaha;
    EditText datnabave;
    CheckBox najdcb;
    CheckBox spremcb;
    CheckBox sleticb;
    EditText najdenov;
    EditText opombe;
    TextView prejst;
    sqldb dbHelper;
    TextView topYellowMenu;
    SharedPreferences prefs;


    Spinner dropdown;

    String spinnerval;

    /**
     * Values of the record most recently loaded by kodaValidate; a code with no match resets them
     * all to empty strings and zero.
     */
    String invstev = "";
    String vopis = "";
    String vdatn = "";
    String vorig = "";
    String vopomba = "";
    Integer vsletik = 0;
    String vstats = "";
    String vnaha = "";
    Integer vsprenaha = 0;

    /**
     * Location code and label from the intent; extranaha becomes the found location when an item
     * is confirmed.
     */
    String extranaha;
    String extraimeskl;
    /**
     * Timestamp taken once when the activity is created, in the pattern year-month-day, a literal
     * T, then hours:minutes:seconds; every save made from this instance passes this same value.
     */
    String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
    /**
     * Working values for saving; posodobi sets stats, nahan, slabaetiketa and spremembanaha from
     * the form before writing.
     */
    String najd = "";
    String orig = "";
    String origin;
    String opom;
    String stats = "";
    String nahan = "";
    String opis = "";
    String datn = "";
    Integer spremembanaha = 0;
    Integer slabaetiketa = 0;

    TextView trenaha;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popisovanje);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        dbHelper = new sqldb(this);
        rezultatIme = (TextView)findViewById(R.id.rezultatIme);
        vnosinvst = (EditText)findViewById(R.id.vnosinvst);
        orignaha = (EditText)findViewById(R.id.orignaha);
        datnabave = (EditText)findViewById(R.id.datnabave);
        najdenov = (EditText)findViewById(R.id.najdenov);
        najdcb = (CheckBox)findViewById(R.id.najdcb);
        spremcb = (CheckBox)findViewById(R.id.spremcb);
        sleticb = (CheckBox)findViewById(R.id.sleticb);
        opombe = (EditText)findViewById(R.id.opombe);
        prejst = (TextView)findViewById(R.id.prejst);
        topYellowMenu = (TextView)findViewById(R.id.topYellowMenu);

        dropdown = (Spinner)findViewById(R.id.najdenospin);
        Intent intent = getIntent();
        String invstx = intent.getStringExtra("invstx");
        extranaha = intent.getStringExtra("extranaha");
        extraimeskl = intent.getStringExtra("extraimeskl");
        topYellowMenu.setText(extranaha+" "+extraimeskl);

        // The acquisition date is display-only, and the found checkbox stays disabled unless the
        // caller supplied a code (it is enabled below in that case).
        datnabave.setFocusable(false);
        najdcb.setEnabled(false);

        vnosinvst.requestFocus();

        // Keeps the soft keyboard hidden on entry while the code field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        Button gumbpospopis = (Button) findViewById(R.id.pospopis);
        gumbpospopis.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The lock state must be read before posodobi, which makes the code field
                // focusable again. A locked field means the caller supplied the code, so the
                // screen closes after saving; a free field keeps the screen open for the next
                // code.
                String vnosFocusable="";if(vnosinvst.isFocusable()){vnosFocusable="yes";}
                // An empty description means no record is loaded, so nothing is saved.
                if(rezultatIme.getText().toString().equals("")){Toast.makeText(PopisActivity.this, "Vpišite št.", Toast.LENGTH_LONG).show();}
                else{
                    posodobi();
                    if(!vnosFocusable.equals("yes")){
                finish();
                    }
                }
            }
        });
        // Toggling fills the found location with the current location or clears it; posodobi saves
        // that text only while this box is checked.
        najdcb.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                              if (najdcb.isChecked()) {
                                                  najdenov.setText(extranaha);
                                              } else {
                                                  najdenov.setText("");
                                              }
                                          }
                                      }

        );
        // Focus that lands on the spinner is handed back to the code field, so the next entry
        // still goes there.
        dropdown.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(final View v, boolean hasFocus) {
                if(hasFocus) {
                    vnosinvst.requestFocus();
                }
            }
        });
        vnosinvst.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                        case EditorInfo.IME_NULL:
                        case EditorInfo.IME_ACTION_NEXT:
                        // A hardware Enter arrives as a down and an up event; only the down event
                        // is handled, and the up one is consumed. The actionId test comes first,
                        // so event is read only for IME_NULL.
                        if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
                            return true;
                        }

                        // An empty field keeps focus and the action is consumed without a lookup.
                        if(vnosinvst.getText().toString().equals("")){vnosinvst.requestFocus();return true;}
                boolean valid = kodaValidate();
                    // A known code with a current location is marked found and saved at once.
                    // Without a location it is only loaded into the form, and a message asks for
                    // one.
                    if(valid==true){if(!extranaha.equals("")){updateinfo();posodobi();} else{Toast.makeText(PopisActivity.this, "Izberite Nahajališče", Toast.LENGTH_LONG).show();}
                        return true;}
                // Unknown code: kodaValidate has already cleared the field and the record values,
                // and a beep and a message follow.
                final ToneGenerator tg1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                    tg1.startTone(ToneGenerator.TONE_PROP_BEEP);Toast.makeText(PopisActivity.this, "Številka ne obstaja", Toast.LENGTH_LONG).show();
                // Released once the short beep has played.
                new Handler().postDelayed(new Runnable() { public void run() { tg1.release(); } }, 1000);
        }
        // Other editor actions are left to the default handling.
        return false;
    }
});
        // The order of these labels fixes the positions kodaValidate selects (U 0, Z 1, O 2, I 3),
        // and posodobi maps each label back to its letter by its exact text, so all three places
        // must change together.
        String[] items = new String[]{"U - v uporabi", "Z - zunaj", "O - odpis","I - izločeno"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, items);
        dropdown.setAdapter(adapter);
        dropdown.setOnItemSelectedListener(this);
            // invstx must not be null, because equals is called on it; both callers in
            // ZajemActivity pass a string. A preset code is locked in the field, so saving ends
            // the screen. It is loaded once the spinner has its items.
            if (!invstx.equals(""))
            {vnosinvst.setText(invstx);vnosinvst.setFocusable(false);najdcb.setEnabled(true);kodaValidate();}
    }

    /**
     * Only shows the chosen label; the status itself is read from the spinner when saving.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String item = parent.getItemAtPosition(position).toString();

// Showing selected spinner item
        Toast.makeText(parent.getContext(), "Selected: " + item, Toast.LENGTH_LONG).show();

    }

    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Sets the found location to the current location and checks and locks the found box. When the
     * current location differs from the original one, it also checks and locks the change box.
     * Example: original A1 with current B2 sets spremcb, while B2 with B2 leaves spremcb as
     * loaded. The local najd and orig hide the fields of the same names.
     */
    public void updateinfo(){

        String najd = extranaha;
        String orig = orignaha.getText().toString();
        najdenov.setText(extranaha);
        najdcb.setChecked(true);
        najdcb.setClickable(false);
        if(!najd.equals(orig)){spremcb.setChecked(true);spremcb.setClickable(false);spremembanaha=1;}

    }

    /**
     * Loads the record for the exact code into the v* fields and fills the form. Returns false on
     * empty input without touching the form. On no match it clears the input and the record's
     * fields; the empty description also makes the notes field non-focusable.
     */
    public boolean kodaValidate() {

        Boolean vrni = false;
        String koda = vnosinvst.getText().toString();
        if(koda.equals("")){return false;}
        // The raw field text is the lookup key, and a null cursor is handled like no match.
        Cursor izbrani = dbHelper.getosnvexact(koda);
        if (izbrani != null && izbrani.moveToFirst()) {
                vrni = true;
                    invstev = izbrani.getString(izbrani.getColumnIndex("invs"));
                    vopis = izbrani.getString(izbrani.getColumnIndex("opis"));
                    vdatn = izbrani.getString(izbrani.getColumnIndex("datn"));
                    vorig = izbrani.getString(izbrani.getColumnIndex("nahaorig"));
                    vopomba = izbrani.getString(izbrani.getColumnIndex("opomba"));
                    vsletik = izbrani.getInt(izbrani.getColumnIndex("slabaetiketa"));
                    vstats = izbrani.getString(izbrani.getColumnIndex("st"));
                    vnaha = izbrani.getString(izbrani.getColumnIndex("naha"));
                    vsprenaha = izbrani.getInt(izbrani.getColumnIndex("spremembanaha"));

        }

            else
            {
                invstev = "";
                vopis = "";
                vdatn = "";vorig = "";vopomba = "";vsletik = 0;vstats = "";vnaha = "";vsprenaha = 0;
                datnabave.setText("");
                vnosinvst.setText("");
                vrni = false;
            }
        if (izbrani != null) {izbrani.close();}

        // A stored date of at least ten characters, in the form YYYY-MM-DD, is shown as DD.MM.YYYY
        // by slicing out day (8-10), month (5-7) and year (0-4). A shorter value leaves the field
        // as it was, which after no match is already empty.
        if(vdatn.length() > 9){String mydatn = vdatn.substring(8, 10)+"."+vdatn.substring(5, 7)+"."+vdatn.substring(0, 4);datnabave.setText(mydatn);}
        // A record that already has a found location is shown checked and green, any other
        // unchecked and uncoloured.
        if(!vnaha.equals("")){najdcb.setChecked(true);najdenov.setText(vnaha);rezultatIme.setBackgroundColor(Color.rgb(113, 186, 81));}
        else{najdcb.setChecked(false);najdenov.setText("");rezultatIme.setBackgroundColor(Color.TRANSPARENT);}
        rezultatIme.setText(vopis);
        orignaha.setText(vorig);
        opombe.setText(vopomba);
        sleticb.setChecked(vsletik.equals(1));
        spremcb.setChecked(vsprenaha.equals(1));
        if(rezultatIme.getText().toString().equals("")){opombe.setFocusable(false);}else{opombe.setFocusable(true);}
        final Spinner spinner = (Spinner)findViewById(R.id.najdenospin);

        if(vstats.equals("I")){
            spinner.setSelection(3);
            rezultatIme.setBackgroundColor(Color.rgb(255, 165, 0));

        }else if(vstats.equals("U")){spinner.setSelection(0);}
        else if(vstats.equals("O")){spinner.setSelection(2);}
        else if(vstats.equals("Z")){spinner.setSelection(1);}

        return vrni;
    }

    /**
     * Writes the form to the record named by the code field, then readies the screen for the next
     * code. The status letter comes from the spinner label, and the two flags become 1 or 0. The
     * found location is saved only while its box is checked; otherwise it is saved as empty.
     */
    public void posodobi(){
        origin = orignaha.getText().toString();
        invstev = vnosinvst.getText().toString();
        // The saved code stays visible as the previous entry after the field is cleared.
        prejst.setText(invstev);
        opom = opombe.getText().toString();
        Spinner spinner = (Spinner) findViewById(R.id.najdenospin);
        spinnerval = spinner.getSelectedItem().toString();

        // If the label matches none of these, stats keeps its value from the previous save.
        if (spinnerval.equals("I - izločeno")) {
            stats="I";
        } else if (spinnerval.equals("U - v uporabi")){stats="U";}
        else if (spinnerval.equals("O - odpis")){stats="O";}
        else if (spinnerval.equals("Z - zunaj")){stats="Z";}
        if(sleticb.isChecked()){slabaetiketa=1;}else{slabaetiketa=0;}

        if(spremcb.isChecked()){spremembanaha=1;}else{spremembanaha=0;}
        if(najdcb.isChecked()){nahan = najdenov.getText().toString();}
        else{nahan="";}


        dbHelper.updateosnvdata(invstev, origin, nahan, opom, stats, slabaetiketa, spremembanaha, date);
        vnosinvst.setText("");
        // Unlocks the code field and the notes, so a preset code locked in onCreate is released
        // after the first save.
        vnosinvst.setFocusable(true);
        vnosinvst.setFocusableInTouchMode(true);
        opombe.setFocusableInTouchMode(true);
        opombe.setFocusable(true);
        hideKeybord();
        vnosinvst.requestFocus();
        // Posted so it runs after the current event is handled: the found-location field gives up
        // focus and the code field takes it.
        new Handler().post(new Runnable() { public void run() {
                najdenov.clearFocus();
                vnosinvst.requestFocus();
            }
        });
        Toast.makeText(this, "Posodobljeno", Toast.LENGTH_LONG).show();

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
