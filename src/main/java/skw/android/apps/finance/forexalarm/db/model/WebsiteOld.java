/*
 * Holds one website record: a name, a currency code, a page address and a table address, flags for
 * in use, rates inverted and update running, and a last update time. It is a plain holder with no
 * logic: every getter returns its field as stored, so nothing here acts on isRatesInversed.
 */
package skw.android.apps.finance.forexalarm.db.model;

public class WebsiteOld {
    private static final String LOG = WebsiteOld.class.getSimpleName();

    private int id;
    private String name;
    private String currency;
    private String url;
    private String urlOfTable;
    private boolean isUsed;
    private boolean isRatesInversed;
    private boolean isUpdating;
    private long updateDateTime;
    
    /**
     * Strings start empty rather than null, and all flags start false.
     */
    public WebsiteOld() {
        this.id = 0;
        this.name = "";
        this.currency = "";
        this.url = "";
        this.urlOfTable = "";
        this.isUsed = false;
        this.isRatesInversed = false;
        this.isUpdating = false;
        this.updateDateTime = 0;
    }
    
    /**
     * Leaves id at Java's default 0; only the id-taking constructor below sets it.
     */
    public WebsiteOld(
            String name, 
            String currency, 
            String url, 
            String urlOfTable, 
            boolean isUsed, 
            boolean isInversed, 
            boolean isUpdating, 
            long updateDateTime) {
        this.name = name;
        this.currency = currency;
        this.url = url;
        this.urlOfTable = urlOfTable;
        this.isUsed = isUsed;
        // The parameter isInversed fills the field isRatesInversed, read back by
        // isRatesInversed().
        this.isRatesInversed = isInversed;
        this.isUpdating = isUpdating;
        this.updateDateTime = updateDateTime;
    }

    public WebsiteOld(
            int id, 
            String name, 
            String currency, 
            String url, 
            String urlOfTable, 
            boolean isUsed, 
            boolean isInversed, 
            boolean isUpdating, 
            long updateDateTime) {
        // Same as the constructor above but also sets id.
        this.id = id;
        this.name = name;
        this.currency = currency;
        this.url = url;
        this.urlOfTable = urlOfTable;
        this.isUsed = isUsed;
        this.isRatesInversed = isInversed;
        this.isUpdating = isUpdating;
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
    
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlOfTable() {
        return urlOfTable;
    }

    public void setUrlOfTable(String urlOfTable) {
        this.urlOfTable = urlOfTable;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public boolean isRatesInversed() {
        return isRatesInversed;
    }

    public void setRatesInversed(boolean isRatesInversed) {
        this.isRatesInversed = isRatesInversed;
    }

    public boolean isUpdating() {
        return isUpdating;
    }

    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
    }

    public long getUpdateDateTime() {
        return updateDateTime;
    }

    public void setUpdateDateTime(long updateDateTime) {
        this.updateDateTime = updateDateTime;
    }
}
