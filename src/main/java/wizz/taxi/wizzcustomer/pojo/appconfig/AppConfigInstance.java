/*
 * Process-wide holder for the list of AppConfig entries, cached as a JSON string in shared
 * preferences. createInstance must run before getInstance returns anything but null. init must run
 * before getRawConfig or updateConfig, because both use the preferences object that init creates.
 * init loads the stored JSON into the list with Gson; updateConfig replaces both the in-memory
 * list and the stored string.
 */
package wizz.taxi.wizzcustomer.pojo.appconfig;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import wizz.taxi.wizzcustomer.sharedpreferences.MySharedPreferences;

public class AppConfigInstance {

  private static final String CONGIG_PREFERNCES = "appConfigNew";

  private static AppConfigInstance appConfigInstance;

  private MySharedPreferences mySharedPreferences;

  private  final TypeToken<List<AppConfig>> appConfigType = new TypeToken<List<AppConfig>>() {
  };

  private List<AppConfig> appConfig = new ArrayList<>();

  public static void createInstance(){
    appConfigInstance = new AppConfigInstance();
  }

  public static AppConfigInstance getInstance(){
    return appConfigInstance;
  }

  public void init(Context context) {
    mySharedPreferences = new MySharedPreferences(context);
    String configString = mySharedPreferences.getString(CONGIG_PREFERNCES, "");
    // With nothing stored, the default is an empty string, for which Gson returns null; the
    // getters below treat a null list as empty.
    appConfig = new Gson().fromJson(configString, appConfigType.getType());
  }

  public AppConfig getAppConfig(){
    if(appConfig==null || appConfig.size()==0){
      // A missing or empty list yields a fresh default AppConfig instead of null.
      return new AppConfig();
    }
    return appConfig.get(0);
  }

  public AppConfig getAppConfigFromID(int id){
    if(appConfig==null || appConfig.size()==0){
      return new AppConfig();
    }
    // The id is used as a list index, not matched against any field, so an id outside 0..size-1
    // throws IndexOutOfBoundsException.
    return appConfig.get(id);
  }

  public String getRawConfig(){
    return mySharedPreferences.getString(CONGIG_PREFERNCES, "");
  }

  public ArrayList<Company> getCompanyList(){
    ArrayList<Company> companies = new ArrayList<>();
    if(appConfig!=null) {
      for (int i = 0; i < appConfig.size(); i++) {
        // One company per config entry, in list order; a null list gives an empty result.
        companies.add(appConfig.get(i).getCompany());
      }
    }
    return companies;
  }

  public void updateConfig(JSONArray configArray) {
    // The array is parsed before it is persisted, so if Gson throws, nothing new is stored.
    appConfig = new Gson().fromJson(configArray.toString(), appConfigType.getType());
    mySharedPreferences.setString(CONGIG_PREFERNCES, configArray.toString());
  }
}
