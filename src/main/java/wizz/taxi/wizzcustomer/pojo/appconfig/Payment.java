/*
 * Payment section of the app configuration, holding the priority option, the list of payment
 * options and the card settings. Its query methods scan the payment list by name or id and return
 * false when nothing matches. The two message builders read the payment list and priority from the
 * global AppConfigInstance's first config, not from this object's own fields.
 */
package wizz.taxi.wizzcustomer.pojo.appconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wizz.taxi.wizzcustomer.pojo.payment.PaymentMethod;

public class Payment {
	private Priority priority = new Priority();
	/**
	 * Defaulting to an empty array lets every loop below run zero times and return false instead
	 * of failing.
	 */
	private PaymentList[] paymentList = new PaymentList[0];
	private CardConfig cardConfig = new CardConfig();

	public Priority getPriority() {
		return priority;
	}
	
	public void setPriority(Priority priority) {
		this.priority = priority;
	}
	
	public PaymentList[] getPaymentList() {
		return paymentList;
	}
	
	public void setPaymentList(PaymentList[] paymentList) {
		this.paymentList = paymentList;
	}

	public CardConfig getCardConfig() {
		return cardConfig;
	}

	public void setCardConfig(CardConfig cardConfig) {
		this.cardConfig = cardConfig;
	}

	public boolean isAnythingOtherThanCashEnabled(){
		PaymentList[] paymentLis = getPaymentList();
		boolean isEnabled = false;
		for (PaymentList paymentList : paymentLis) {
			// "cash" is compared case-sensitively here, unlike the case-insensitive name checks
			// further down. Every entry's name must be non-null.
			if (!paymentList.getName().equals("cash") && (paymentList.getEnabled())) {
				isEnabled = true;
				break;
			}
		}
		return isEnabled;
	}

	public boolean isPaymentPriorityEnabled(){
		PaymentList[] paymentLis = getPaymentList();
		boolean isEnabled = false;
		for (PaymentList paymentList : paymentLis) {
			if ((paymentList.getPriorityEnabled())) {
				isEnabled = true;
				break;
			}
		}
		return isEnabled;
	}
	public boolean isPaymentPriorityEnabled(PaymentMethod bookingPayment){
		PaymentList[] paymentLis = getPaymentList();
		boolean isEnabled = false;
		for (PaymentList paymentList : paymentLis) {
			// The match needs both the entry's id equal to the booking's payment type and priority
			// enabled on that same entry.
			if((paymentList.getId()==bookingPayment.getPaymentType()) && (paymentList.getPriorityEnabled())) {
				isEnabled = true;
				break;
			}
		}
		return isEnabled;
	}
	public boolean isPaymentDiscountEnabled(PaymentMethod bookingPayment){
		PaymentList[] paymentLis = getPaymentList();
		boolean isEnabled = false;
		for (PaymentList paymentList : paymentLis) {
			if((paymentList.getId()==bookingPayment.getPaymentType()) && (paymentList.getDiscountEnabled())) {
				isEnabled = true;
				break;
			}
		}
		return isEnabled;
	}


	public boolean isPayInCarEnabled(){
		PaymentList[] paymentLis = getPaymentList();
		for (PaymentList paymentList : paymentLis) {
			// Only the first entry with this name decides the result, and its enabled flag is
			// returned even when false. Any later duplicate is ignored.
			if(paymentList.getName().equalsIgnoreCase("payInCar")){
				return paymentList.getEnabled();
			}
		}
		return false;
	}

	public boolean isCardEnabled(){
		PaymentList[] paymentLis = getPaymentList();
		for (PaymentList paymentList : paymentLis) {
			if(paymentList.getName().equalsIgnoreCase("card")){
				return paymentList.getEnabled();
			}
		}
		return false;
	}
	public boolean isAccountEnabled(){
		PaymentList[] paymentLis = getPaymentList();
		for (PaymentList paymentList : paymentLis) {
			if(paymentList.getName().equalsIgnoreCase("account")){
				return paymentList.getEnabled();
			}
		}
		return false;
	}

	public String getBodyQjumpMeet(){
		// This reads from the global singleton, so it needs createInstance to have run, and the
		// result follows the current first config rather than this instance.
		PaymentList[] paymentLis = AppConfigInstance.getInstance().getAppConfig().getPayment().getPaymentList();
		StringBuilder sb = new StringBuilder();
		// Meet-and-greet wins over priority. If neither type matches, the lead phrase is empty and
		// the text begins " is only available".
		if(AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().isMeetAndGreet()){
			sb.append("Meet and greet");
		}else if(AppConfigInstance.getInstance().getAppConfig().getPayment().getPriority().isPriority()){
			sb.append("Q Jump");
		}
		sb.append(" is only available when paying by ");
		List<String> paymentTypes = new ArrayList<>();
		for (PaymentList paymentList : paymentLis) {
			if((paymentList.getPriorityEnabled())) {
				paymentTypes.add(paymentList.getName());
			}
		}
		// Only one to three names are joined. Example: ["card", "account"] gives "... paying by
		// card or account. Please change your payment method." Zero names, or more than three,
		// leave the list empty.
		if(paymentTypes.size()==1){
			sb.append(paymentTypes.get(0));
		}
		if(paymentTypes.size()==2){
			sb.append(paymentTypes.get(0)).append(" or ").append(paymentTypes.get(1));
		}
		if(paymentTypes.size()==3){
			sb.append(paymentTypes.get(0)).append(", ").append(paymentTypes.get(1)).append(" or ").append(paymentTypes.get(2));
		}
		sb.append(". Please change your payment method.");
		return sb.toString();
	}

	private String getBodyPromoCodes(){
		PaymentList[] paymentLis = AppConfigInstance.getInstance().getAppConfig().getPayment().getPaymentList();
		StringBuilder sb = new StringBuilder();
		sb.append("Promo codes are only available when paying by ");
		List<String> paymentTypes = new ArrayList<>();
		for (PaymentList paymentList : paymentLis) {
			if((paymentList.getDiscountEnabled())) {
				paymentTypes.add(paymentList.getName());
			}
		}
		// Only one or two names are joined, with " & " between them; any other count leaves the
		// list empty.
		if(paymentTypes.size()==1){
			sb.append(paymentTypes.get(0));
		}
		if(paymentTypes.size()==2){
			sb.append(paymentTypes.get(0)).append(" & ").append(paymentTypes.get(1));
		}
		sb.append(". Please change your payment method.");
		return sb.toString();
	}

	@Override
	public String toString(){
		return "ClassPojo [priority = "+priority+", paymentList = "+ Arrays.toString(paymentList)+", cardConfig = "+cardConfig+"]";
	}

}
