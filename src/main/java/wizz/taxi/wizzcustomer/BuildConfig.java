package wizz.taxi.wizzcustomer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.co.brookwoodcars.consumer.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wizzBrookwoodCars";
  public static final int VERSION_CODE = 4010;
  public static final String VERSION_NAME = "4.0.10";
}
