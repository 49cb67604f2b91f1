/*
 * Holds one Currency table row in memory: its name, the isUsed, isWidget, isUpdating and
 * isInverted flags, and an update time. During migration DatabaseHelper creates a bare Currency
 * only to carry the _id it finds by name, then updates that row's isUsed and isInverted by this
 * id. When no row matches, the id stays 0.
 */
package skw.android.apps.finance.forexalarm.db.model;

public class Currency {

	// Logcat tag
	private static final String LOG = "Currency";
	
    // property names
	private int id                   	= 0;
	/**
	 * Migration looks the row up by this column, using the currency value of each old website row.
	 */
	private String name                 = "";
	private boolean isUsed              = false;
	private boolean isWidget            = false;
	private boolean isUpdating          = false;
	/**
	 * Migration sets this to the opposite of the old website's isRateInversed.
	 */
	private boolean isInverted          = false;	
	private long updateDateTime         = 0L;
    
	/**
	 * Leaves every field at its initializer, with id 0; migration then fills only the id through
	 * setId.
	 */
	public Currency() { }
	
	/**
	 * Leaves id at 0, for a currency without a row id yet.
	 */
	public Currency(String name, boolean isUsed, boolean isWidget, 
			boolean isUpdating, boolean isInverted, long updateDateTime) {
		this.name = name;
		this.isUsed = isUsed;
		this.isWidget = isWidget;
		this.isUpdating = isUpdating;
		this.isInverted = isInverted;
		this.updateDateTime = updateDateTime;
	}

	public Currency(int id, String name, boolean isUsed, boolean isWidget,
			boolean isUpdating, boolean isInverted, long updateDateTime) {
		this.id = id;
		this.name = name;
		this.isUsed = isUsed;
		this.isWidget = isWidget;
		this.isUpdating = isUpdating;
		this.isInverted = isInverted;
		this.updateDateTime = updateDateTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public boolean isWidget() {
		return isWidget;
	}

	public void setWidget(boolean isWidget) {
		this.isWidget = isWidget;
	}

	public boolean isUpdating() {
		return isUpdating;
	}

	public void setUpdating(boolean isUpdating) {
		this.isUpdating = isUpdating;
	}

	public boolean isInverted() {
		return isInverted;
	}

	public void setInverted(boolean isInverted) {
		this.isInverted = isInverted;
	}

	public long getUpdateDateTime() {
		return updateDateTime;
	}

	public void setUpdateDateTime(long updateDateTime) {
		this.updateDateTime = updateDateTime;
	}
}
