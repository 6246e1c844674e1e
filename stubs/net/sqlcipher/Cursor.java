// Stand-in for SQLCipher for Android (net.zetetic:android-database-sqlcipher; its native .so
// files load on no desktop JVM): the cursor type returned by the stand-in database, an
// android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
