package wizz.taxi.wizzcustomer.pojo.appconfig;

import android.content.Context;
import android.graphics.drawable.Drawable;

import wizz.taxi.wizzcustomer.R;

/**
 * type defaults to "priority". Callers compare it as "priority" or "meetandgreet".
 */
public class Priority {
	private String alias;
	private String cost;
	private String type = "priority";
	
	public String getAlias() {
		return alias;
	}
	
	public void setAlias(String alias) {
		this.alias = alias;
	}
	
	public String getCost() {
		return cost;
	}
	
	public void setCost(String cost) {
		this.cost = cost;
	}
	
	@Override
	public String toString() {
		return "ClassPojo [alias = " + alias + ", cost = " + cost + "]";
	}

	private String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * This check is case-insensitive, as are the drawable and string methods.
	 */
	public boolean isMeetAndGreet(){
		return getType().equalsIgnoreCase("meetandgreet");
	}
	
	public boolean isPriority(){
		return getType().equalsIgnoreCase("priority");
	}
	
	/**
	 * A null type gives the unselected priority icon. Any type other than "priority", in any case,
	 * gets the meet-and-greet icons.
	 */
	public Drawable getDrawableForPriority(Context _context, boolean _isSelected){
		if(getType() == null){
			return _context.getResources().getDrawable(R.drawable.icon_priorityunselected_small);
		}
		
		if((getType().equalsIgnoreCase("priority"))){
			if(_isSelected){
				return _context.getResources().getDrawable(R.drawable.icon_priority_small);
			}
			else{
				return _context.getResources().getDrawable(R.drawable.icon_priorityunselected_small);
			}
		}
		else{
			if(_isSelected){
				return _context.getResources().getDrawable(R.drawable.icon_meet_greet_h);
			}
			else{
				return _context.getResources().getDrawable(R.drawable.icon_meet_greet_unselected);
			}
		}		
	}
	
	/**
	 * Unlike the drawable method, this expects a non-null type. Any value other than "priority", in
	 * any case, gives the meet-and-greet text.
	 */
	public String getStringForPriority(Context _context){
		if(getType().equalsIgnoreCase("priority")){
			return _context.getResources().getString(R.string.active_booking_priority);
		}
		else{
			return _context.getResources().getString(R.string.meet_amp_greet);
		}
	}
}
