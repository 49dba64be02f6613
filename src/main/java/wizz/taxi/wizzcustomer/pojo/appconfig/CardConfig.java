/*
 * Card-payment settings: API id, token, secret, type, live-environment flag and AVS flag. The
 * token and secret getters read the _v2 fields, which have no setters, so code here can only read
 * them.
 */
package wizz.taxi.wizzcustomer.pojo.appconfig;

public class CardConfig {
	private String apiID;
	private String token_v2;
	private String secret_v2;
	private String type;
	/**
	 * The Boolean fields are boxed, so an unset value reads as null; callers that unbox it must
	 * check first.
	 */
	private Boolean environmentLive;

	private int ThreeDSVersion;


	public Boolean getAvs() {
		return avs;
	}

	public void setAvs(Boolean avs) {
		this.avs = avs;
	}

	private Boolean avs;

	public String getToken() {
		return token_v2;
	}

	public String getApiID() {
		return apiID;
	}

	public void setApiID(String apiID) {
		this.apiID = apiID;
	}

	public String getSecret() {
		return secret_v2;
	}

	public Boolean getEnvironmentLive() {
		return environmentLive;
	}

	public void setEnvironmentLive(Boolean environmentLive) {
		this.environmentLive = environmentLive;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
