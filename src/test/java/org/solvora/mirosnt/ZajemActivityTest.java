/*
 * Drives ZajemActivity under Robolectric. Each test gets a freshly seeded store and a resumed
 * activity, kept through an ActivityController so a test can pause and resume it. The tests enter
 * a location code or pick one from a search dialog, toggle the three status boxes and read the
 * listed asset numbers through Podatki.invs. Clicking a row or the repeated-entry button is
 * expected to start PopisActivity, which odprtPopis checks through the next started intent and its
 * three extras.
 */
package org.solvora.mirosnt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** ZajemActivity driven through its views. */
@RunWith(RobolectricTestRunner.class)
public class ZajemActivityTest {
    sqldb db;
    /**
     * Kept so that returnRelists can pause and resume this same instance.
     */
    ActivityController<ZajemActivity> controller;
    ZajemActivity a;
    ListView lv;

    @Before
    public void odpri() {
        db = Podatki.napolni();
        controller = Robolectric.buildActivity(ZajemActivity.class).setup();
        a = controller.get();
        lv = a.findViewById(R.id.listview);
    }

    void vpisi(String koda) {
        EditText vnos = a.findViewById(R.id.vnosnahajalisce);
        vnos.setText(koda);
        vnos.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    String oznaka() {
        return ((TextView) a.findViewById(R.id.rezultattxt)).getText().toString();
    }

    void klikni(int id) {
        a.findViewById(id).performClick();
    }

    /** The intent that opened PopisActivity, with its extras. */
    void odprtPopis(String invstx, String naha, String ime) {
        // getNextStartedActivity removes the intent it returns, so each call checks a new start,
        // and null means nothing was started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PopisActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(invstx, i.getStringExtra("invstx"));
        assertEquals(naha, i.getStringExtra("extranaha"));
        assertEquals(ime, i.getStringExtra("extraimeskl"));
    }

    List<String> seznam(String... invs) {
        return Arrays.asList(invs);
    }

    @Test
    public void locationByCodeListsItsAssets() {
        vpisi("N2");
        assertEquals("Pisarna", oznaka());
        // With no box ticked, every asset of N2 is listed in number order.
        assertEquals(seznam("2001", "2002"), Podatki.invs(lv));

        // An unknown code clears the name label and toasts.
        vpisi("X9");
        assertEquals("", oznaka());
        assertEquals("Številka ne obstaja", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogFiltersAndChoosesLocation() throws Exception {
        klikni(R.id.buttonisci);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The title carries the number of locations, which is 2 for the seed.
        assertEquals("Izberi nahajališče (2)", shadowOf(d).getTitle().toString());
        ListView izbira = d.getListView();
        assertEquals(2, izbira.getAdapter().getCount());

        ((EditText) shadowOf(d).getView()).setText("pis");
        // The adapter filters asynchronously, so the loop sleeps and drains the main looper until
        // one entry remains. It gives up after 500 rounds of about 10 ms, roughly five seconds.
        for (int i = 0; i < 500 && izbira.getAdapter().getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, izbira.getAdapter().getCount());

        // Choosing the only row closes the dialog and acts like typing N2 into the entry field.
        izbira.performItemClick(null, 0, 0);
        assertFalse(d.isShowing());
        assertEquals("N2", ((EditText) a.findViewById(R.id.vnosnahajalisce)).getText().toString());
        assertEquals("Pisarna", oznaka());
        assertEquals(seznam("2001", "2002"), Podatki.invs(lv));
    }

    @Test
    public void checkBoxesFilterTheList() {
        // Each ticked box adds its group, and nothing ticked means all. With no location entered
        // yet, izlocena alone gives 1003 across both locations.
        klikni(R.id.izlocenaos);
        assertEquals(seznam("1003"), Podatki.invs(lv));

        vpisi("N1");
        // Unticking izlocena and ticking neobdelana leaves 1001 at N1. Each later click adds or
        // removes one group, since the list is the union of the ticked groups.
        klikni(R.id.izlocenaos);
        klikni(R.id.neobdelanaos);
        assertEquals(seznam("1001"), Podatki.invs(lv));
        klikni(R.id.obdelanaos);
        assertEquals(seznam("1001", "1002"), Podatki.invs(lv));
        klikni(R.id.izlocenaos);
        assertEquals(seznam("1001", "1002", "1003"), Podatki.invs(lv));
        klikni(R.id.neobdelanaos);
        assertEquals(seznam("1002", "1003"), Podatki.invs(lv));
        // Unticking obdelana leaves only izlocena ticked, so the list is back to 1003.
        klikni(R.id.obdelanaos);
        assertTrue(((CheckBox) a.findViewById(R.id.izlocenaos)).isChecked());
        assertEquals(seznam("1003"), Podatki.invs(lv));
    }

    @Test
    public void rowsAreColouredByState() {
        // In the unfiltered list, rows 0 to 2 are 1001, 1002 and 1003. 1001 is expected white, and
        // 1002 and 1003 the same colours PopisActivityTest expects for their name fields.
        int[] barve = {Color.WHITE, Color.rgb(113, 186, 81), Color.rgb(255, 165, 0)};
        for (int i = 0; i < 3; i++) {
            // Passing no recycled view makes each row bind fresh.
            ColorDrawable ozadje = (ColorDrawable) lv.getAdapter().getView(i, null, lv).getBackground();
            assertEquals(barve[i], ozadje.getColor());
        }
    }

    @Test
    public void clickingRowOpensPopisActivity() {
        // Position 3 of the full list is 2001, opened with N2 and Pisarna as its location extras
        // although no location was entered.
        lv.performItemClick(null, 3, 0);
        odprtPopis("2001", "N2", "Pisarna");

        vpisi("N1");
        // Once N1 is entered, the list holds 1001 to 1003, so position 1 is 1002.
        lv.performItemClick(null, 1, 0);
        odprtPopis("1002", "N1", "Skladisce");
    }

    @Test
    public void repeatedEntryNeedsLocation() {
        // Without a location the button only toasts and starts nothing.
        klikni(R.id.gumbpopis);
        assertEquals("Izberi nahajališče", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        vpisi("N1");
        klikni(R.id.gumbpopis);
        // With N1 entered, it opens PopisActivity with an empty number, which is the scanning
        // mode.
        odprtPopis("", "N1", "Skladisce");
    }

    @Test
    public void backClosesScreen() {
        klikni(R.id.gumbnazaj);
        assertTrue(a.isFinishing());
    }

    @Test
    public void returnRelists() {
        vpisi("N1");
        klikni(R.id.neobdelanaos);
        assertEquals(seznam("1001"), Podatki.invs(lv));
        // The row changes between pause and resume, so only a relist on resume can drop it. Once
        // 1001 has a location, status U and an entry date, it leaves the unprocessed group and the
        // list is empty.
        controller.pause();
        db.updateosnvdata("1001", "N1", "N1", "", "U", 0, 0, "2026-01-01T00:00:00");
        controller.resume();
        assertEquals(seznam(), Podatki.invs(lv));
    }
}
