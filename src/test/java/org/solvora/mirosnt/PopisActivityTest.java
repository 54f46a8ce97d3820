/*
 * Exercises PopisActivity under Robolectric. Before each test a store is seeded, then the screen
 * is opened with three string extras and its views are read or driven. Each odpri call replaces
 * the field a, so the helpers always act on the latest screen. The tests cover how a preset asset
 * fills the form, how save writes the row and closes, and how the found box fills the location.
 * They also cover how a scanned code is saved straight away and how a chosen status is reported
 * and saved.
 */
package org.solvora.mirosnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** PopisActivity driven through its views. */
@RunWith(RobolectricTestRunner.class)
public class PopisActivityTest {
    /**
     * The seeded store, which Podatki.preveri and Podatki.stolpec use to read back the rows the
     * activity writes.
     */
    sqldb db;
    PopisActivity a;

    @Before
    public void podatki() {
        db = Podatki.napolni();
    }

    /**
     * invstx is the asset number, and an empty one opens the scanning mode. extranaha is the
     * location code and extraimeskl the name the header shows after it. setup() runs create, start
     * and resume, so the views are filled before this returns.
     */
    void odpri(String invstx, String naha, String ime) {
        Intent i = new Intent().putExtra("invstx", invstx).putExtra("extranaha", naha).putExtra("extraimeskl", ime);
        a = Robolectric.buildActivity(PopisActivity.class, i).setup().get();
    }

    String besedilo(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    boolean oznaceno(int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    int ozadje(int id) {
        // The cast to ColorDrawable throws if a view has any other kind of background.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    void skeniraj(String koda) {
        EditText vnos = a.findViewById(R.id.vnosinvst);
        vnos.setText(koda);
        // IME_ACTION_DONE goes to the field's editor-action handling, the same path a scanner
        // takes when it ends input with done.
        vnos.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void presetAssetShowsItsForm() {
        odpri("1003", "N2", "Pisarna");
        assertEquals("Omara", besedilo(R.id.rezultatIme));
        assertEquals("N1", besedilo(R.id.orignaha));
        assertEquals("20.03.2015", besedilo(R.id.datnabave));
        assertEquals("Zlomljena", besedilo(R.id.opombe));
        assertTrue(oznaceno(R.id.sleticb));
        assertFalse(oznaceno(R.id.spremcb));
        assertFalse(oznaceno(R.id.najdcb));
        // The preset 1003 is expected as status I, bad label ticked and both other boxes unticked,
        // with the header built as code, a space, then the name.
        assertEquals("I - izločeno", ((Spinner) a.findViewById(R.id.najdenospin)).getSelectedItem());
        assertEquals("N2 Pisarna", besedilo(R.id.topYellowMenu));
        assertEquals(Color.rgb(255, 165, 0), ozadje(R.id.rezultatIme));

        // Reopening with 1002 at N1 checks the found case: the found box is ticked, the found
        // location is shown, the status is U and the name background takes a different colour.
        odpri("1002", "N1", "Skladisce");
        assertTrue(oznaceno(R.id.najdcb));
        assertEquals("N1", besedilo(R.id.najdenov));
        assertEquals("U - v uporabi", ((Spinner) a.findViewById(R.id.najdenospin)).getSelectedItem());
        assertEquals(Color.rgb(113, 186, 81), ozadje(R.id.rezultatIme));
    }

    @Test
    public void saveWritesFormAndCloses() {
        odpri("1001", "N2", "Pisarna");
        // Ticking found copies the current location N2 into the found field, so the save writes
        // naha N2 while nahaorig keeps N1.
        a.findViewById(R.id.najdcb).performClick();
        // This click toggles bad label from unticked, which is why the saved slabaetiketa is 1.
        a.findViewById(R.id.sleticb).performClick();
        ((EditText) a.findViewById(R.id.opombe)).setText("Premaknjen");
        a.findViewById(R.id.pospopis).performClick();

        assertEquals("Posodobljeno", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // The expected entry date is read from the activity's own date field, so the check does
        // not hang on the clock.
        Podatki.preveri(db, "1001", "naha", "N2", "nahaorig", "N1", "opomba", "Premaknjen", "st", "U",
                "slabaetiketa", "1", "spremembanaha", "0", "datumvnosa", a.date);

        // With an empty number, save refuses with a toast and leaves the screen open.
        odpri("", "N2", "Pisarna");
        a.findViewById(R.id.pospopis).performClick();
        assertEquals("Vpišite št.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void foundBoxSetsAndClearsLocation() {
        odpri("1001", "N2", "Pisarna");
        a.findViewById(R.id.najdcb).performClick();
        assertEquals("N2", besedilo(R.id.najdenov));
        a.findViewById(R.id.najdcb).performClick();
        assertEquals("", besedilo(R.id.najdenov));
    }

    @Test
    public void scanningSavesEachAssetWithItsOwnStatusAndFlags() {
        odpri("", "N2", "Pisarna");
        skeniraj("1003");
        // After a scan the code moves to the previous-number field and the entry field clears for
        // the next scan.
        assertEquals("1003", besedilo(R.id.prejst));
        assertEquals("", besedilo(R.id.vnosinvst));
        Podatki.preveri(db, "1003", "naha", "N2", "st", "I", "spremembanaha", "1", "slabaetiketa", "1");

        skeniraj("2001");
        assertEquals("2001", besedilo(R.id.prejst));
        Podatki.preveri(db, "2001", "naha", "N2", "st", "Z", "spremembanaha", "0", "slabaetiketa", "0");
        assertEquals(Color.TRANSPARENT, ozadje(R.id.rezultatIme));

        // An unknown number toasts and leaves prejst at the last good scan.
        skeniraj("9999");
        assertEquals("Številka ne obstaja", ShadowToast.getTextOfLatestToast());
        assertEquals("2001", besedilo(R.id.prejst));

        // Comparing toast counts shows that an empty scan is ignored without any message.
        int prikazano = ShadowToast.shownToastCount();
        skeniraj("");
        assertEquals(prikazano, ShadowToast.shownToastCount());
        assertEquals("2001", besedilo(R.id.prejst));

        // With no location in the extras, the scan is refused by toast and 1001's naha stays
        // empty.
        odpri("", "", "");
        skeniraj("1001");
        assertEquals("Izberite Nahajališče", ShadowToast.getTextOfLatestToast());
        assertEquals("", Podatki.stolpec(db, "1001", "naha"));
    }

    @Test
    public void choosingStatusReportsAndSavesIt() {
        odpri("2002", "N2", "Pisarna");
        Spinner s = a.findViewById(R.id.najdenospin);
        // The selection callback is posted, so the main looper is idled before the toast is read.
        // Index 2 is the O entry, and the save stores only its letter.
        s.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Selected: O - odpis", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.pospopis).performClick();
        assertEquals("O", Podatki.stolpec(db, "2002", "st"));
    }
}
