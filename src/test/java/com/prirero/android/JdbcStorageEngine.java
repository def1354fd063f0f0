/*
 * Implements Couchbase Lite's storage interface over a single sqlite-jdbc connection and registers
 * the four collations its tables name, so CblCollations does the comparing. A ReentrantLock guards
 * every statement. beginTransaction takes it and endTransaction releases it, so a transaction's
 * thread keeps the connection across statements while its inner calls re-enter the lock. Queries
 * are read in full into a RowsCursor, and inserts, updates and deletes are built as parameterized
 * SQL from ContentValues. JDBC errors become Couchbase SQLExceptions that keep the constraint
 * code.
 */
package com.prirero.android;

import com.couchbase.lite.internal.database.ContentValues;
import com.couchbase.lite.storage.Cursor;
import com.couchbase.lite.storage.SQLException;
import com.couchbase.lite.storage.SQLiteStorageEngine;
import com.couchbase.lite.support.security.SymmetricKey;

import org.sqlite.Collation;
import org.sqlite.SQLiteConfig;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Couchbase Lite's SQLite storage in tests, over sqlite-jdbc (natives for x86_64 and aarch64): one connection, used
 * by one thread at a time; a transaction keeps it for its thread until it ends (as an Android SQLiteDatabase does).
 * Only the members Couchbase Lite 1.4 calls do work; no encryption.
 */
public class JdbcStorageEngine implements SQLiteStorageEngine {

    /**
     * SQLite's primary result code for a constraint violation; extended codes carry it in their
     * low byte, which sqlException masks out.
     */
    private static final int SQLITE_CONSTRAINT = 19;

    /**
     * Reentrant, so a thread holding it for a transaction can still run execSQL, rawQuery and
     * update, each of which locks again.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private Connection connection;
    /**
     * Reset at each begin and set only by setTransactionSuccessful; endTransaction commits when it
     * is true and rolls back otherwise.
     */
    private boolean transactionSuccessful;

    @Override
    public boolean open(String path, SymmetricKey encryptionKey) throws SQLException {
        // Any key is refused, in line with supportEncryption returning false.
        if (encryptionKey != null) {
            throw new SQLException(SQLException.SQLITE_ENCRYPTION_NOTAVAILABLE, "Encryption not available");
        }
        try {
            SQLiteConfig config = new SQLiteConfig();
            // In milliseconds: a statement waits up to ten seconds on a locked database before
            // failing as busy.
            config.setBusyTimeout(10_000);
            connection = config.createConnection("jdbc:sqlite:" + path);
            // Collations are registered per connection, so every open adds them again before
            // Couchbase Lite touches its tables.
            Collation.create(connection, "JSON", collation(CblCollations.UNICODE));
            Collation.create(connection, "JSON_RAW", collation(CblCollations.RAW));
            Collation.create(connection, "JSON_ASCII", collation(CblCollations.ASCII));
            Collation.create(connection, "REVID", new Collation() {
                @Override
                protected int xCompare(String a, String b) {
                    return CblCollations.compareRevIds(a, b);
                }
            });
            return true;
        } catch (java.sql.SQLException e) {
            throw new SQLException(e);
        }
    }

    /**
     * The mode is captured by the anonymous class, so this one factory serves all three JSON
     * collations.
     */
    private static Collation collation(int mode) {
        return new Collation() {
            @Override
            protected int xCompare(String a, String b) {
                return CblCollations.compareJson(a, b, mode);
            }
        };
    }

    @Override
    public int getVersion() {
        Cursor cursor = rawQuery("PRAGMA user_version", null);
        // An empty result reads as version 0.
        return cursor.moveToNext() ? cursor.getInt(0) : 0;
    }

    @Override
    public void setVersion(int version) {
        // The version goes into the text directly; execSQL without args runs it as a plain
        // statement.
        execSQL("PRAGMA user_version = " + version);
    }

    @Override
    public boolean isOpen() {
        // Only close clears the connection, so false means it was never opened or has been closed.
        return connection != null;
    }

    @Override
    public void beginTransaction() {
        // Locked before BEGIN so no other thread's statement can interleave with the transaction;
        // the hold lasts until endTransaction.
        lock.lock();
        // Reset here so a flag left by an earlier transaction cannot commit this one.
        transactionSuccessful = false;
        try {
            // IMMEDIATE takes SQLite's write lock at once, so a busy database fails here rather
            // than at the first write.
            execSQL("BEGIN IMMEDIATE");
        } catch (RuntimeException e) {
            // On failure no transaction exists, so the lock is freed now; calling endTransaction
            // afterwards would unlock a lock this thread no longer holds.
            lock.unlock();
            throw e;
        }
    }

    @Override
    public void setTransactionSuccessful() {
        // Takes no lock; it belongs between beginTransaction and endTransaction, on the thread
        // holding the lock.
        transactionSuccessful = true;
    }

    @Override
    public void endTransaction() {
        try {
            execSQL(transactionSuccessful ? "COMMIT" : "ROLLBACK");
        } finally {
            // Runs even when COMMIT or ROLLBACK throws, so a failed end still frees the connection
            // for other threads.
            lock.unlock();
        }
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        execSQL(sql, null);
    }

    @Override
    public void execSQL(String sql, Object[] args) throws SQLException {
        lock.lock();
        try {
            // An empty args array is treated like null, so its SQL takes the plain Statement path.
            if (args == null || args.length == 0) {
                try (Statement statement = connection.createStatement()) {
                    statement.executeUpdate(sql); // runs every statement of the text
                }
            } else {
                try (PreparedStatement statement = prepare(sql, args)) {
                    // execute rather than executeUpdate, so a statement that returns rows also
                    // runs and its rows are dropped.
                    statement.execute();
                }
            }
        } catch (java.sql.SQLException e) {
            throw sqlException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reads every row at once: the cursor holds no statement open.
     */
    @Override
    public Cursor rawQuery(String sql, String[] args) {
        lock.lock();
        try (PreparedStatement statement = prepare(sql, args); ResultSet result = statement.executeQuery()) {
            // Each cell keeps the object type the driver returns from getObject; RowsCursor's
            // getters convert it on read.
            int columns = result.getMetaData().getColumnCount();
            List<Object[]> rows = new ArrayList<>();
            while (result.next()) {
                Object[] row = new Object[columns];
                for (int i = 0; i < columns; i++) {
                    // JDBC columns count from 1, the cursor's from 0.
                    row[i] = result.getObject(i + 1);
                }
                rows.add(row);
            }
            return new RowsCursor(rows);
        } catch (java.sql.SQLException e) {
            throw sqlException(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            // The same insert, but a failure is reported as -1, as Android's insert does, instead
            // of throwing.
            return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE);
        } catch (SQLException e) {
            return -1;
        }
    }

    @Override
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException {
        return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE);
    }

    /**
     * The new row's id, or -1 when nothing was inserted (a conflict ignored).
     */
    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflict) {
        // Any conflict mode other than ignore or replace gives a plain INSERT, which fails on a
        // constraint.
        StringBuilder sql = new StringBuilder(conflict == CONFLICT_IGNORE ? "INSERT OR IGNORE INTO "
                : conflict == CONFLICT_REPLACE ? "INSERT OR REPLACE INTO " : "INSERT INTO ").append(table).append(" (");
        List<Object> args = new ArrayList<>();
        // Keys and values are walked together, so column i matches placeholder i; column names are
        // appended as given.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            sql.append(args.isEmpty() ? "" : ",").append(entry.getKey());
            args.add(entry.getValue());
        }
        // With no values the statement names nullColumnHack alone and inserts NULL into it, e.g.
        // INSERT INTO t (x) VALUES (NULL).
        if (args.isEmpty()) {
            sql.append(nullColumnHack).append(") VALUES (NULL)");
        } else {
            // Example: two values give INSERT INTO t (a,b) VALUES (?,?).
            sql.append(") VALUES (").append(String.join(",", Collections.nCopies(args.size(), "?"))).append(')');
        }
        // Held across the insert and the rowid read, so no other thread's insert can change
        // last_insert_rowid in between; the inner calls re-enter it.
        lock.lock();
        try {
            // Zero changed rows happens when INSERT OR IGNORE skipped a conflicting row.
            if (update(sql.toString(), args.toArray()) == 0) {
                return -1;
            }
            Cursor cursor = rawQuery("SELECT last_insert_rowid()", null);
            cursor.moveToNext();
            return cursor.getLong(0);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            sql.append(args.isEmpty() ? "" : ",").append(entry.getKey()).append("=?");
            args.add(entry.getValue());
        }
        // where adds whereArgs after the SET values, matching the order of the ? marks: SET ones
        // first, then those of the WHERE clause.
        return update(where(sql, whereClause, whereArgs, args), args.toArray());
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        List<Object> args = new ArrayList<>();
        // A null or empty whereClause deletes every row of the table.
        return update(where(new StringBuilder("DELETE FROM ").append(table), whereClause, whereArgs, args),
                args.toArray());
    }

    /**
     * Appends the WHERE clause when present and adds whereArgs to args, after anything already
     * there.
     */
    private static String where(StringBuilder sql, String whereClause, String[] whereArgs, List<Object> args) {
        if (whereClause != null && !whereClause.isEmpty()) {
            sql.append(" WHERE ").append(whereClause);
        }
        if (whereArgs != null) {
            Collections.addAll(args, (Object[]) whereArgs);
        }
        return sql.toString();
    }

    /**
     * Returns the number of rows changed; shared by insert, update and delete.
     */
    private int update(String sql, Object[] args) {
        lock.lock();
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        } catch (java.sql.SQLException e) {
            throw sqlException(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        lock.lock();
        try {
            // A second close does nothing, the connection being null already.
            if (connection != null) {
                connection.close();
            }
        } catch (java.sql.SQLException e) {
            throw new SQLException(e);
        } finally {
            // Cleared even when close throws, so isOpen reports false afterwards.
            connection = null;
            lock.unlock();
        }
    }

    @Override
    public boolean supportEncryption() {
        return false;
    }

    @Override
    public byte[] derivePBKDF2SHA256Key(String password, byte[] salt, int rounds) {
        return null;
    }

    private PreparedStatement prepare(String sql, Object[] args) throws java.sql.SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; args != null && i < args.length; i++) {
            // Booleans are bound as 1 or 0, since SQLite has no boolean type; other values are
            // bound as they are.
            Object arg = args[i] instanceof Boolean ? (Boolean) args[i] ? 1 : 0 : args[i];
            statement.setObject(i + 1, arg);
        }
        return statement;
    }

    private static SQLException sqlException(java.sql.SQLException e) {
        // Masking with 0xff reduces an extended result code to its primary one, so e.g. 2067 (19 +
        // 8×256, a unique constraint) still maps to 19.
        return (e.getErrorCode() & 0xff) == SQLITE_CONSTRAINT ? new SQLException(SQLITE_CONSTRAINT, e) : new SQLException(e);
    }

    /**
     * Rows read in full, walked as an Android cursor: before the first row until moveToNext.
     */
    private static class RowsCursor implements Cursor {

        private final List<Object[]> rows;
        /**
         * -1 places the cursor before the first row, so the first moveToNext lands on row 0.
         */
        private int position = -1;

        RowsCursor(List<Object[]> rows) {
            this.rows = rows;
        }

        @Override
        public boolean moveToNext() {
            // Capped at the row count, so calls past the end stay one after the last row; with 2
            // rows, positions go 0, 1, 2, 2.
            position = Math.min(position + 1, rows.size());
            return position < rows.size();
        }

        @Override
        public boolean isAfterLast() {
            // An empty result counts as after the last row even before any move.
            return rows.isEmpty() || position >= rows.size();
        }

        private Object value(int column) {
            // Valid only after moveToNext returned true; before or past the rows, get throws.
            return rows.get(position)[column];
        }

        @Override
        public String getString(int column) {
            Object value = value(column);
            // Blobs are decoded as UTF-8 text; other values give their toString form.
            return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8)
                    : value == null ? null : value.toString();
        }

        @Override
        public int getInt(int column) {
            // Narrowed from long, so values beyond int range wrap.
            return (int) getLong(column);
        }

        @Override
        public long getLong(int column) {
            Object value = value(column);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            try {
                // Text is parsed as a double and truncated, so "3.9" gives 3; null or unparseable
                // text gives 0.
                return value == null ? 0 : (long) Double.parseDouble(getString(column));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Override
        public byte[] getBlob(int column) {
            Object value = value(column);
            // Text values give their UTF-8 bytes.
            return value instanceof byte[] ? (byte[]) value
                    : value == null ? null : value.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public boolean isNull(int column) {
            return value(column) == null;
        }

        /**
         * Nothing to release: the rows are already in memory.
         */
        @Override
        public void close() {
        }
    }
}
