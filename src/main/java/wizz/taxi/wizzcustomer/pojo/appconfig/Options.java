/*
 * Feature switches and limits for the app, such as the confirmation flow, AR, via count, return
 * trips, company selection, discounts, pre-bookings and the tracking mode. The field initializers
 * are the defaults a new instance starts with, and setters overwrite them. The only getter with
 * logic is getAuthCodeLength, which treats zero as unset.
 */
package wizz.taxi.wizzcustomer.pojo.appconfig;

public class Options {
  private boolean useConfirmationFlow = true;
  private boolean appEnabled      = true;

  /**
   * This field has no initializer, so it starts at 0.
   */
  private int timeDelayGeofencedOverride;
  private int confirmationFlowCount = 3;
  private boolean arEnabled = false;
  /**
   * HTTP tracking is the default until setTrackingMode changes it.
   */
  private TrackingMode trackingMode = TrackingMode.HTTP;
  private int numberOfVias = 3;
  private boolean returnEnabled = true;
  private boolean userSelectableCompany = false;

  private int authCodeLength = 4;

  private boolean discountEnabled = true;
  private boolean preBookingsEnabled = true;

  public boolean getUseConfirmationFlow ()
  {
    return useConfirmationFlow;
  }

  public void setUseConfirmationFlow (boolean useConfirmationFlow)
  {
    this.useConfirmationFlow = useConfirmationFlow;
  }

  public boolean getAppEnabled ()
  {
    return appEnabled;
  }

  public void setAppEnabled (boolean appEnabled)
  {
    this.appEnabled = appEnabled;
  }
  
  public int getConfirmationFlowCount() {
	  return confirmationFlowCount;
  }
  
  public void setConfirmationFlowCount(int confirmationFlowCount) {
	  this.confirmationFlowCount = confirmationFlowCount;
  }

  public boolean getArEnabled() {
	  return arEnabled;
  }
  
  public void setArEnabled(boolean arEnabled) {
	  this.arEnabled = arEnabled;
  }
  @Override
  public String toString()
  {
    // Only four of the fields appear in this text.
    return "ClassPojo [useConfirmationFlow = "+useConfirmationFlow+", appEnabled = "+appEnabled+", confirmationFlowCount = "+confirmationFlowCount+", arEnabled = "+arEnabled+"]";
  }

  /**
   * Indicates which method the driver's location should be tracked.
   */
	public TrackingMode getTrackingMode() {
		return trackingMode;
	}

	public void setTrackingMode(TrackingMode trackingType) {
		this.trackingMode = trackingType;
	}

	public int getNumberOfVias() {
		return numberOfVias;
	}

	public void setNumberOfVias(int numberOfVias) {
        this.numberOfVias = numberOfVias;
    }

	public boolean getReturnEnabled() {
		return returnEnabled;
	}

	public void setReturnEnabled(boolean returnEnabled) {
        this.returnEnabled = returnEnabled;
    }

	/**
	 * Tracking transports a config can select; UNKNOWN is one of the selectable values.
	 */
	public enum TrackingMode {
		PUBNUB,
		FCM,
		HTTP,
		SOCKET,
		UNKNOWN
	}

  public int getTimeDelayGeofencedOverride() {
    return timeDelayGeofencedOverride;
  }

  public void setTimeDelayGeofencedOverride(int timeDelayGeofencedOverride) {
    this.timeDelayGeofencedOverride = timeDelayGeofencedOverride;
  }

  public boolean isUserSelectableCompany() {
    return userSelectableCompany;
  }

  public void setUserSelectableCompany(boolean userSelectableCompany) {
    this.userSelectableCompany = userSelectableCompany;
  }

  public int getAuthCodeLength() {
	// Zero counts as unset and is replaced by 4. The replacement is written back to the field, so
	// the getter changes state. Example: after setAuthCodeLength(0), the getter returns 4.
	// Negative values pass through unchanged.
	if (authCodeLength==0) {
	  authCodeLength=4;
	}
    return authCodeLength;
  }

  public void setAuthCodeLength(int authCodeLength) {
    this.authCodeLength = authCodeLength;
  }

  public boolean isDiscountEnabled() {
    return discountEnabled;
  }

  public void setDiscountEnabled(boolean discountEnabled) {
    this.discountEnabled = discountEnabled;
  }

  public boolean isPreBookingsEnabled() {
	return preBookingsEnabled;
  }

  public void setPreBookingsEnabled(boolean preBookingsEnabled) {
	this.preBookingsEnabled = preBookingsEnabled;
  }
}
