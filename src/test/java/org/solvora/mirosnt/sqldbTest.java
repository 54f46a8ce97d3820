/*
 * Calls the sqldb store directly on a seeded database. The tests cover adding and looking up
 * locations and assets, and filtering assets by location and three status groups. They also cover
 * merging synced rows by entry date, updating, deleting, and resetting the store when an older
 * schema version is found. Lookups return cursors, which stolpec and Podatki.invs turn into
 * one-column lists.
 */
package org.solvora.mirosnt;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store as the app's loading side calls it. */
@RunWith(RobolectricTestRunner.class)
public class sqldbTest {
    sqldb db;

    @Before
    public void podatki() {
        db = Podatki.napolni();
    }

    /**
     * Reads the column from each remaining row, so it consumes the cursor and gives nothing on one
     * already read to the end. The cursor is left open.
     */
    static List<String> stolpec(Cursor c, String col) {
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex(col)));
        }
        return out;
    }

    @Test
    public void locationsAreAddedLookedUpAndListed() {
        // Adding N1 again leaves one row with Skladisce, so a duplicate code neither adds a row
        // nor overwrites the stored one.
        db.addnaha("N1", "Drugo", "Peter");
        assertEquals(Arrays.asList("Skladisce"), stolpec(db.getnahaexact("N1"), "opis"));
        assertEquals(0, db.getnahaexact("N3").getCount());
        // An empty filter lists all locations, with idnaziv as code joined to name. The filter
        // matches the name ignoring case (PIS finds Pisarna) and also the code (1 finds N1).
        assertEquals(Arrays.asList("N1Skladisce", "N2Pisarna"), stolpec(db.getnahaseznam(""), "idnaziv"));
        assertEquals(Arrays.asList("N2"), stolpec(db.getnahaseznam("PIS"), "sifra"));
        assertEquals(Arrays.asList("N1"), stolpec(db.getnahaseznam("1"), "sifra"));
    }

    @Test
    public void assetsAreAddedAndLookedUp() {
        // As with locations, adding an existing number keeps the stored row.
        db.addosnv("1001", "Drugo", "N2", "", "", "", "O", "0", "0", "");
        Podatki.preveri(db, "1001", "opis", "Stol", "st", "U");
        // datn comes back as 2015-03-20, which the form shows as 20.03.2015.
        Podatki.preveri(db, "1003", "datn", "2015-03-20", "slabaetiketa", "1");
        assertEquals(0, db.getosnvexact("9999").getCount());
        assertEquals(Arrays.asList("1001", "1002", "1003", "2001", "2002"), Podatki.invs(db.getosnv()));
    }

    @Test
    public void listFiltersOnLocationAndCheckBoxes() {
        // neobdelana, obdelana, izlocena -> the assets of both locations
        Object[][] primeri = {
            {false, false, false, "1001 1002 1003 2001 2002"},
            {true, false, false, "1001 2001 2002"},
            {false, true, false, "1002"},
            {false, false, true, "1003"},
            {true, true, false, "1001 1002 2001 2002"},
            {false, true, true, "1002 1003"},
            {true, false, true, "1001 1003 2001 2002"},
            {true, true, true, "1001 1002 1003 2001 2002"},
        };
        // Each case gives the three box states and the expected numbers for both locations. For N1
        // the test keeps only numbers starting with 1. For example, neobdelana with izlocena gives
        // 1001 1003 2001 2002, and for N1 just 1001 1003.
        for (Object[] p : primeri) {
            List<String> vsi = Arrays.asList(((String) p[3]).split(" "));
            List<String> n1 = new ArrayList<>();
            for (String i : vsi) if (i.startsWith("1")) n1.add(i);
            // The case row becomes the assertion message, so a failure names its box states.
            String opis = Arrays.toString(p);
            assertEquals(opis, vsi, Podatki.invs(db.getosnvseznam("", (Boolean) p[0], (Boolean) p[1], (Boolean) p[2])));
            assertEquals(opis, n1, Podatki.invs(db.getosnvseznam("N1", (Boolean) p[0], (Boolean) p[1], (Boolean) p[2])));
        }
    }

    @Test
    public void syncMergesByEntryDate() {
        // A number not yet stored is inserted with all the given values.
        db.syncosnvdata("3001", "Polica", "N2", "N2", "nova", "2022-02-02", "U", "1", "0", "2022-02-02T00:00:00");
        Podatki.preveri(db, "3001", "opis", "Polica", "naha", "N2", "slabaetiketa", "1");

        // older incoming entry: only opis, nahaorig and datn follow
        db.syncosnvdata("1001", "Stol nov", "N2", "N2", "x", "2019-05-05", "O", "1", "1", "2019-01-01T00:00:00");
        // The stored datumvnosa of 2020-01-01 is later than the incoming 2019-01-01. So naha stays
        // empty, opomba stays empty, st stays U and both flags stay 0.
        Podatki.preveri(db, "1001", "opis", "Stol nov", "nahaorig", "N2", "datn", "2019-05-05", "naha", "", "opomba", "",
                "st", "U", "slabaetiketa", "0", "spremembanaha", "0", "datumvnosa", "2020-01-01T00:00:00");

        // newer incoming entry: the rest follows too
        db.syncosnvdata("1001", "Stol nov", "N2", "N2", "x", "2019-05-05", "O", "1", "1", "2021-01-01T00:00:00");
        // The incoming 2021-01-01 is later than the stored 2020-01-01, so naha, opomba, st, both
        // flags and the date take the incoming values.
        Podatki.preveri(db, "1001", "naha", "N2", "opomba", "x", "st", "O", "slabaetiketa", "1", "spremembanaha", "1",
                "datumvnosa", "2021-01-01T00:00:00");
    }

    @Test
    public void updateOverwritesListedColumns() {
        db.updateosnvdata("1002", "N2", "", "opomba", "O", 1, 1, "2026-03-03T10:00:00");
        // Updating an absent number adds no row, so the count stays at the five seeded assets.
        db.updateosnvdata("9999", "N2", "N2", "", "U", 0, 0, "2026-03-03T10:00:00");
        // opis is not an updated column and keeps Miza, while the empty argument clears naha.
        Podatki.preveri(db, "1002", "opis", "Miza", "nahaorig", "N2", "naha", "", "opomba", "opomba", "st", "O",
                "slabaetiketa", "1", "spremembanaha", "1", "datumvnosa", "2026-03-03T10:00:00");
        assertEquals(5, db.getosnv().getCount());
    }

    @Test
    public void deleteEmptiesTables() {
        db.DeleteOSNV();
        db.DeleteNAHA();
        assertEquals(0, db.getosnv().getCount());
        assertEquals(0, db.getnahaseznam("").getCount());
    }

    @Test
    public void olderStoreIsRecreatedAndSyncMarkerReset() {
        Context ctx = RuntimeEnvironment.getApplication();
        // The store is closed so its file can be opened raw and marked as schema version 9 before
        // sqldb opens it again.
        db.close();
        SQLiteDatabase star = SQLiteDatabase.openDatabase(ctx.getDatabasePath(sqldb.DATABASE_NAME).getPath(), null, 0);
        star.setVersion(9);
        star.close();

        sqldb nov = new sqldb(ctx);
        // After the version change both tables are empty, and the setkatmaxdatum preference reads
        // 2000-01-01T00:00:00.
        assertEquals(0, nov.getosnv().getCount());
        assertEquals(0, nov.getnahaseznam("").getCount());
        assertEquals("2000-01-01T00:00:00",
                PreferenceManager.getDefaultSharedPreferences(ctx).getString("setkatmaxdatum", null));
    }
}
