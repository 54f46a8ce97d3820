package org.solvora.mirosnt;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test data put in with sqldb's own calls, and a reader of what a list shows. */
class Podatki {
    static sqldb napolni() {
        Context ctx = RuntimeEnvironment.getApplication();
        sqldb db = new sqldb(ctx);
        db.addnaha("N1", "Skladisce", "Janez");
        db.addnaha("N2", "Pisarna", "Mojca");
        // invs, opis, nahaorig, naha, opomba, datn, st, slabaetiketa, spremembanaha, datumvnosa
        db.addosnv("1001", "Stol", "N1", "", "", "2019-05-04", "U", "0", "0", "2020-01-01T00:00:00");
        db.addosnv("1002", "Miza", "N1", "N1", "", "2018-01-02", "U", "0", "0", "2020-01-01T00:00:00");
        db.addosnv("1003", "Omara", "N1", "", "Zlomljena", "2015-03-20", "I", "1", "0", "2020-01-01T00:00:00");
        db.addosnv("2001", "Racunalnik", "N2", "", "", "2021-07-08", "Z", "0", "0", "2020-01-01T00:00:00");
        db.addosnv("2002", "Tiskalnik", "N2", "", "", "2021-07-09", "U", "0", "0", "2020-01-01T00:00:00");
        return db;
    }

    /** The invs of every row the list shows, in order. */
    static List<String> invs(ListView lv) {
        return invs(((CursorAdapter) lv.getAdapter()).getCursor());
    }

    static List<String> invs(Cursor c) {
        List<String> out = new ArrayList<>();
        for (c.moveToPosition(-1); c.moveToNext(); ) {
            out.add(c.getString(c.getColumnIndex("invs")));
        }
        return out;
    }

    /** One stored column of one asset. */
    static String stolpec(sqldb db, String invs, String col) {
        Cursor c = db.getosnvexact(invs);
        return c.moveToFirst() ? c.getString(c.getColumnIndex(col)) : null;
    }

    /** Asserts stored columns of one asset, given as column, value pairs. */
    static void preveri(sqldb db, String invs, String... pari) {
        for (int i = 0; i < pari.length; i += 2) {
            assertEquals(invs + " " + pari[i], pari[i + 1], stolpec(db, invs, pari[i]));
        }
    }
}
