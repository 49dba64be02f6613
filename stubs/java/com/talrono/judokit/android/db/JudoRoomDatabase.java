/*
 * Stand-in for the card-payment SDK's card store (a billing service that can't be had here).
 * The cards live in the app's SQLite database file "judo_database", table tokenized_card, so that
 * deleting that file clears them, as the app does.
 */
package com.talrono.judokit.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;

import com.talrono.judokit.android.db.entity.TokenizedCardEntity;

import java.util.ArrayList;
import java.util.List;

public class JudoRoomDatabase {

    public static final String DATABASE_NAME = "judo_database";
    public static final Companion Companion = new Companion();

    private final Context context;

    private JudoRoomDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    public TokenizedCardDao tokenizedCardDao() {
        return new TokenizedCardDao();
    }

    public static class Companion {
        public JudoRoomDatabase getDatabase(Context context) {
            return new JudoRoomDatabase(context);
        }
    }

    public class TokenizedCardDao {
        /** The stored cards, the default ones first; an empty list when none are stored. */
        public LiveData<List<TokenizedCardEntity>> getAllSortedByIsDefaultSync() {
            List<TokenizedCardEntity> cards = new ArrayList<>();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DATABASE_NAME), null);
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS tokenized_card (id INTEGER PRIMARY KEY, cardholderName TEXT, isDefault INTEGER)");
                try (Cursor cursor = db.rawQuery("SELECT cardholderName FROM tokenized_card ORDER BY isDefault DESC", null)) {
                    while (cursor.moveToNext()) {
                        cards.add(new TokenizedCardEntity(cursor.getString(0)));
                    }
                }
            } finally {
                db.close();
            }
            return new LiveData<List<TokenizedCardEntity>>() {
                @Override
                public List<TokenizedCardEntity> getValue() {
                    return cards;
                }
            };
        }
    }
}
