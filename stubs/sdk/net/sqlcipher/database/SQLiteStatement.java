/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteStatement): hands on to the
 * platform android.database.sqlite.SQLiteStatement. Only the members the app calls.
 */
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void bindString(int index, String value) {
        statement.bindString(index, value);
    }

    public void execute() {
        statement.execute();
    }

    public void clearBindings() {
        statement.clearBindings();
    }

    public void close() {
        statement.close();
    }
}
