/*
 * Thin pass-through around an SQLCipher compiled statement from DatabaseWrapper.compileStatement:
 * bind strings by 1-based index, execute, clear bindings before reuse, and close when done.
 */
package com.selnotro.db;

import net.sqlcipher.database.SQLiteStatement;

public class StatementWrapper {

    public SQLiteStatement statement;

    public StatementWrapper(SQLiteStatement statement) {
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
