package com.bravivex.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app's server stand-in (stubs/server/server.py) run for a test: started on a free port of
 * 127.0.0.1 with a database of its own under target/, and stopped after.
 */
public class StandIn implements AutoCloseable {
    public final String base;
    public final File db;
    private final Process process;

    private StandIn(Process process, String base, File db) {
        this.process = process;
        this.base = base;
        this.db = db;
    }

    public static StandIn start() throws IOException {
        // A fresh directory per run means no two runs share a database or a log.
        File dir = new File("target/standin/" + UUID.randomUUID());
        dir.mkdirs();
        File db = new File(dir, "standin.db");
        // Port 0 lets the server choose; its stderr goes to server.log, and its stdout is read for
        // the port.
        Process p = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--db", db.getPath())
                .redirectError(new File(dir, "server.log")).start();
        // This blocks until the server prints its first line. readLine gives null if the process
        // ends before printing one.
        String line = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null || !line.startsWith("PORT ")) {
            p.destroy();
            throw new IOException("the stand-in did not start: see " + dir + "/server.log");
        }
        return new StandIn(p, "http://127.0.0.1:" + line.substring(5).trim() + "/", db);
    }

    /**
     * Points the app's server settings at the stand-in, in the app's database helper (a
     * process-wide singleton, bound again to this test's application).
     */
    public DatabaseHandler pointApp(Context app) throws ReflectiveOperationException {
        // The cached helper is cleared so getHelper binds a new one to this application instead of
        // reusing an earlier test's.
        unbindHelper();
        DatabaseHandler helper = BravivexApplication.getHelper(app);
        // All four server addresses are pointed at the same base.
        helper.update_solat_svr(base, base, base, base);
        return helper;
    }

    /** Writes a row into one of the stand-in's tables, as a run does before it asks. */
    public long insert(String table, ContentValues row) {
        // Each call opens its own connection and closes it before returning.
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            return d.insertOrThrow(table, null, row);
        }
    }

    /** The first column of each row a query of the stand-in's tables gives. */
    public List<String> query(String sql, String... args) {
        List<String> out = new ArrayList<>();
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = d.rawQuery(sql, args)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    private static void unbindHelper() throws ReflectiveOperationException {
        Field f = BravivexApplication.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Stops the stand-in; the app's helper, pointed at it, is let go for the tests that follow. */
    @Override
    public void close() {
        process.destroy();
        try {
            // Clearing the helper again keeps later tests from getting one still pointed at the
            // stopped server.
            unbindHelper();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
