/*
 * Downloads the app configuration and clears the stored card database when a saved card has no
 * cardholder name. getInitialRelease sends a critical GET listing all local job IDs. On success,
 * onSuccess applies the JSON array to AppConfigInstance and scans the Judo tokenized cards for a
 * null or empty cardholder name. If it finds one, it sets MyApplication.judoUpdated and deletes
 * the database file and its journal. The static onConfigUpdated listeners in NavigationHelper and
 * MapsActivity are then told whether that happened.
 */
package wizz.taxi.wizzcustomer.api.calls;

import android.content.Context;

import com.talrono.judokit.android.db.JudoRoomDatabase;
import com.talrono.judokit.android.db.entity.TokenizedCardEntity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import wizz.taxi.wizzcustomer.activity.MapsActivity;
import wizz.taxi.wizzcustomer.activity.helper.NavigationHelper;
import wizz.taxi.wizzcustomer.api.ServerCall;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.pojo.appconfig.AppConfigInstance;
import wizz.taxi.wizzcustomer.util.StringUtils;

public class ServerCallLogon extends ServerCall {
    private static final String JOB_ID = "jobIDs";
    private static final String URL = "api/v2/config/download";

    public void getInitialRelease(Context context){
        sendGetCriticalCall(ServerCallLogon.class, getRequestMap(), (success, responseCode, callResult) -> {
            if(success) {
                onSuccess(context, callResult);
            }
        });
    }

    private void deleteDatabaseFile(Context context) {
        try {
            // Deletes by file path, not through the database object: "judo_database" always, and
            // "judo_database-journal" only when it exists.
            String path = context.getApplicationInfo().dataDir + "/databases";
            File f = new File(path, "judo_database");
            // File.delete returns false when the file is absent, so a missing database prints the
            // failure message.
            if (f.delete()) {
               System.out.println("Database deleted");
            } else {
                System.out.println("Failed to delete database");
            }
            File f1 = new File(path, "judo_database-journal");
            if (f1.exists()) {
                if (f1.delete()) {
                    System.out.println("Database journal deleted");
                } else {
                    System.out.println("Failed to delete database journal");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSuccess(Context context, String callResult) {
            try {
                // A body that is not a JSON array throws here and skips the card scan, the
                // deletion and the listener notifications.
                JSONArray jobConfig = new JSONArray(callResult);
                AppConfigInstance.getInstance().updateConfig(jobConfig);
                boolean judoUpdated = false;
                List<TokenizedCardEntity> paymentMethods = JudoRoomDatabase.Companion.getDatabase(context).tokenizedCardDao().getAllSortedByIsDefaultSync().getValue();
                // A null list counts as having no card without a cardholder name; the loop stops
                // at the first one found.
                if (paymentMethods != null) {
                    for (int n = 0; n < paymentMethods.size(); n++) {
                        if (StringUtils.isNullOrEmpty(paymentMethods.get(n).getCardholderName())) {
                            judoUpdated = true;
                            break;
                        }
                    }
                }

                if (judoUpdated) {
                    // This code only raises the flag; it never clears it.
                    MyApplication.judoUpdated = judoUpdated;
                }

                if (judoUpdated) {
                    deleteDatabaseFile( context);
                }

                // Each static listener is checked for null before it is told the result.
                if (NavigationHelper.onConfigUpdated != null ){
                    NavigationHelper.onConfigUpdated.onUpdated(judoUpdated);
                }

                if (MapsActivity.onConfigUpdated != null ){
                    MapsActivity.onConfigUpdated.onUpdated(judoUpdated);
                }

            } catch (JSONException e) {
                e.printStackTrace();
           }
    }

    private HashMap<String, String> getRequestMap() {
        HashMap<String, String> map = new HashMap<>();
        // Whatever getAllJobId returns is wrapped in square brackets before it is sent under
        // "jobIDs".
        map.put(JOB_ID, "["+MyApplication.getInstance().getBookingSQLHelper().getAllJobId()+"]");
        return map;
    }

    @Override
    public String getSubUrl() {
        return URL;
    }
}
