// Stand-in for the Airbridge SDK (see Airbridge.kt): the database of stored events.
package co.ab180.airbridge.internal.storage.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "airbridge.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE event (uuid TEXT PRIMARY KEY, type INTEGER NOT NULL, " +
                "created_at INTEGER NOT NULL, body TEXT NOT NULL, size INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
