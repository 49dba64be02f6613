package wizz.taxi.wizzcustomer.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's databases. Each database holds one table, named after the database, and is
 * opened as soon as the helper is built.
 */
public abstract class SQLHelper extends SQLiteOpenHelper {

    public enum SqlOperation {
        ADD,
        UPDATE,
        DELETE
    }

    private final Context context;

    protected String TableName;

    protected SQLiteDatabase sqLiteDatabase;

    /**
     * TableName is set before the database is opened, because onCreate and onUpgrade run inside
     * getWritableDatabase and need it.
     */
    public SQLHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        TableName = name;
        sqLiteDatabase = getWritableDatabase();
    }

    /**
     * The CREATE TABLE IF NOT EXISTS statement of this helper's table.
     */
    protected abstract String createTableIfNotExists();

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableIfNotExists());
    }

    /**
     * One column definition, "name type", followed by a comma unless it is the last column.
     */
    protected String column(String name, String type, boolean separator) {
        return name + " " + type + (separator ? "," : "");
    }

    protected String column(String name, String type) {
        return column(name, type, true);
    }

    protected Context getContext() {
        return context;
    }
}
