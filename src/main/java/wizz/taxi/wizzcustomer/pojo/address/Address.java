/*
 * Serializable address record holding two text lines, coordinates, a place id, an alias, flags and
 * ranking figures. Instances come either from the public no-arg constructor plus setters or from
 * Builder, which gives every value a default and passes it through the private constructor.
 * Equality and hash code depend only on the trimmed "line1, line2" text, so addresses with
 * different ids or coordinates but the same text are equal. The display name prefers the alias and
 * otherwise falls back to the first line.
 */
package wizz.taxi.wizzcustomer.pojo.address;

import android.location.Location;

import java.io.Serializable;

import wizz.taxi.wizzcustomer.util.StringUtils;

public class Address implements Serializable {
	private long id;
	private String placesId;

	private boolean isRoomNumberNeeded;
	private boolean isFavourite;
  /**
   * Ranking count used by getTotalPoints; it is separate from addressUsedCount, which the builder
   * fills.
   */
  private long count;
	private String alias;
	private boolean isCurrentAddress;

  public boolean isCurrentAddress() {
    return isCurrentAddress;
  }

  public void setCurrentAddress(boolean currentAddress) {
    isCurrentAddress = currentAddress;
  }

  public boolean isCustomerCorrectedLocation() {
    return isCustomerCorrectedLocation;
  }

  public void setCustomerCorrectedLocation(boolean customerCorrectedLocation) {
    isCustomerCorrectedLocation = customerCorrectedLocation;
  }

  private boolean isCustomerCorrectedLocation;

	public long getID() {
		return id;
	}

	/**
	 * When StringUtils.isNullOrEmpty reports the alias as missing, this returns the first line
	 * untrimmed, unlike getAddressLine1.
	 */
	public String getAddressName(){
	  if(StringUtils.isNullOrEmpty(alias)){
      return addressLine1;
    }
	  return alias;
  }

	public String getAddressLine1() {
		// The trim calls require non-null lines. The no-arg constructor leaves both lines null,
		// while Builder defaults them to empty strings.
		return addressLine1.trim();
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getAddressLine2() {
		return addressLine2.trim();
	}

  public String getFullAddress() {
    // Example: lines "  12 High St " and "Town" give "12 High St, Town". Both lines must be
    // non-null.
    return addressLine1.trim() + ", " + addressLine2.trim();
  }

	public boolean getIsRoomNumberNeeded() {
		return isRoomNumberNeeded;
	}

	/**
	 * The private constructor always starts with isCurrentAddress false. distancePoint,
	 * bookingTimePoints, count and timeInMillis are not set here and stay 0.
	 */
	private Address(long id, String placesId, String addressLine1, String addressLine2, double latitude,
			double longitude, double distance, boolean isRoomNumberNeeded, boolean isFavourite, String alias,
                  String updatedDate, boolean isCustomerCorrectedLocation, int addressUsedCount) {
		super();
		this.id = id;
		this.placesId = placesId;
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
		this.latitude = latitude;
		this.longitude = longitude;
		this.distance = distance;
		this.isRoomNumberNeeded = isRoomNumberNeeded;
		this.isFavourite = isFavourite;
		this.alias = alias;
		this.isCurrentAddress = false;
    this.updatedDate = updatedDate;
    this.isCustomerCorrectedLocation = isCustomerCorrectedLocation;
    this.addressUsedCount = addressUsedCount;
	}

	/**
	 * Builder defaults: strings are empty, numbers are 0, isRoomNumberNeeded is true, and
	 * isFavourite and customerCorrectedLocation are false. addressNickName becomes the built
	 * address's alias.
	 */
	public static class Builder implements Serializable {
		private long id = 0;

		private int distancePoint = 0;
		private int bookingTimePoints = 0;
		private int totalPoints = 0;
		private int count = 0;
		private String placesId = "";
		private String addressLine1 = "";
		private String addressLine2 = "";
		private String addressNickName = "";
		private double latitude = 0;
		private double longitude = 0;
		private double distance = 0;
		private boolean isRoomNumberNeeded = true;
		private boolean isFavourite = false;
		private boolean customerCorrectedLocation = false;
		private String updatedDate = "";
    private int addressUsedCount;

    public Builder id(long id) {
			this.id = id;
			return this;
		}

		public Builder placesId(String placesId) {
			this.placesId = placesId;
			return this;
		}

		public Builder addressLine1(String addressLine1) {
			this.addressLine1 = addressLine1;
			return this;
		}

		public Builder addressLine2(String addressLine2) {
			this.addressLine2 = addressLine2;
			return this;
		}

		public Builder addressNickName(String addressNickName) {
			this.addressNickName = addressNickName;
			return this;
		}

		public Builder lat(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder lng(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder distance(double distance) {
			this.distance = distance;
			return this;
		}

		public Builder isRoomNumberNeeded(boolean isRoomNumberNeeded) {
			this.isRoomNumberNeeded = isRoomNumberNeeded;
			return this;
		}

		public Builder isFavourite(boolean isFavourite) {
			this.isFavourite = isFavourite;
			return this;
		}

		public Builder updatedDate(String updatedDate) {
			this.updatedDate = updatedDate;
			return this;
		}

    public Builder isCustomerCorrectedLocation(boolean customerCorrectedLocation) {
      this.customerCorrectedLocation = customerCorrectedLocation;
      return this;
    }

    public Builder usedCount(int usedCount) {
      this.addressUsedCount = usedCount;
      return this;
    }

		/**
		 * Each call creates a new Address from the builder's current values, so one builder can
		 * produce several addresses.
		 */
		public Address build() {
			return new Address(id, placesId, addressLine1, addressLine2, latitude, longitude, distance,
          isRoomNumberNeeded, isFavourite, addressNickName, updatedDate,customerCorrectedLocation,addressUsedCount);
		}
	}

	private double distance;
	private boolean isBeingEdited;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

  private double latitude;
  private double longitude;
  private String addressLine1;
  private String addressLine2;

  private String updatedDate;

  public String getUpdatedDate() {
    return updatedDate;
  }

  public void setUpdatedDate(String updatedDate) {
    this.updatedDate = updatedDate;
  }


  public Address() {
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public boolean isBeingEdited() {
		return isBeingEdited;
	}

	public void setBeingEdited(boolean isBeingEdited) {
		this.isBeingEdited = isBeingEdited;
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Location getLocation() {
		// Each call returns a new Location carrying only this address's latitude and longitude, so
		// changing it does not change the address.
		Location l = new Location("");
		l.setLatitude(this.latitude);
		l.setLongitude(this.longitude);

		return l;
	}

	private int distancePoint;
	private int bookingTimePoints;

	public int getDistancePoint() {
		return distancePoint;
	}

	public void setDistancePoint(int distancePoint) {
		this.distancePoint = distancePoint;
	}

	public int getBookingTimePoints() {
		return bookingTimePoints;
	}

	public void setBookingTimePoints(int bookingTimePoints) {
		this.bookingTimePoints = bookingTimePoints;
	}

	private long getDistanceAndTimePoints() {
		// The two int points are added in int and then widened, so an overflow in the sum happens
		// before the cast.
		return (long) (this.distancePoint + this.bookingTimePoints);
	}

	public long getTotalPoints() {
    // The arithmetic is long. Example: distancePoint 3 and bookingTimePoints 2 give 5; with count
    // 4 this is 100*5=500, then 500*4=2000, then 2000/10=200.
    return 100*this.getDistanceAndTimePoints() * this.getCount() / 10;
	}

	public long getCount() {
		return this.count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getTimeInMillis() {
		return timeInMillis;
	}

	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
	}

	private long timeInMillis;

  public int getAddressUsedCount() {
    return addressUsedCount;
  }

  public void setAddressUsedCount(int addressUsedCount) {
    this.addressUsedCount = addressUsedCount;
  }

  private int addressUsedCount;

  public String getPlacesId() {
    return placesId;
  }

  public void setPlacesId(String placesID) {
    this.placesId = placesID;
  }

  @Override
  public boolean equals(Object obj) {
	  // Any non-Address argument, including null, returns false. Both objects need non-null lines
	  // because getFullAddress trims them.
	  if(obj instanceof Address){
      return ((Address) obj).getFullAddress().equals(this.getFullAddress());
    }
    return false;
  }

  /**
   * Goes by the same trimmed full address text as equals.
   */
  @Override
  public int hashCode() {
      return this.getFullAddress().hashCode();
  }
}
