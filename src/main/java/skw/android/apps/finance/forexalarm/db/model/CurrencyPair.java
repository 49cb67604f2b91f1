/*
 * Holds one stored exchange-rate record between two currencies and can present it in either
 * direction. The fields always keep the values as stored. When isInverted is set, the getters swap
 * base and quote, return reciprocals through inverseValue, and exchange buy with sell and high
 * with low before inverting. Change, percent and spread are then recomputed from the inverted
 * values, not read from their fields. Setters always write the stored direction whatever
 * isInverted says.
 */
package skw.android.apps.finance.forexalarm.db.model;

public class CurrencyPair {
    private static final String LOG = CurrencyPair.class.getSimpleName();

    private int id;
    /*
     * currencyId is used to connect CurrencyPair and Currency.
     */
    private int currencyId;
    private boolean isFavourite;
    /*
     * isInverted makes getters swap base and quote currencies and return inverted values.
     */
    private boolean isInverted;
    private String baseCurrency;
    private String quoteCurrency;
    private float buyValue;
    private float sellValue;
    private float averageValue;
    private float previousAverageValue;
    private float openValue;
    private float highValue;
    private float lowValue;
    private float changeInValue;
    private float changeInPercent;
    /**
     * Multiplier applied by the getRelative* getters through returnRelativeValue;
     * getRelativeNumber returns its reciprocal when inverted.
     */
    private float relativeNumber;
    private float spread;
    /**
     * Returned unchanged in both directions; inversion never touches it.
     */
    private long updateDateTime;
    
    /**
     * Maps 0 to 0 instead of infinity, so an unset rate stays 0 when inverted; for example 4.0
     * becomes 0.25.
     */
    private static float inverseValue(float value) {
        return value != 0 ? 1 / value : 0;
    }
    
    /**
     * Starts with empty strings rather than null, so the currency getters return "" until set.
     */
    public CurrencyPair() {
        this.id = 0;
        this.currencyId = 0;
        this.isFavourite = false;
        this.isInverted = false;
        this.baseCurrency = "";
        this.quoteCurrency = "";
        this.buyValue = 0;
        this.sellValue = 0;
        this.averageValue = 0;
        this.previousAverageValue = 0;
        this.openValue = 0;
        this.highValue = 0;
        this.lowValue = 0;
        this.changeInValue = 0;
        this.changeInPercent = 0;
        this.relativeNumber = 0;
        this.spread = 0;
        this.updateDateTime = 0;        
    }
    
    /**
     * Takes every field but id, which keeps Java's default of 0.
     */
    public CurrencyPair(
            int currencyId,
            boolean isFavourite, 
            boolean isInverted, 
            String baseCurrency, 
            String quoteCurrency, 
            float buyValue, 
            float sellValue, 
            float averageValue, 
            float previousAverageValue, 
            float openValue, 
            float highValue, 
            float lowValue, 
            float changeInValue, 
            float changeInPercent, 
            float relativeNumber, 
            float spread, 
            long updateDateTime) {
        this.currencyId = currencyId;
        this.isFavourite = isFavourite;
        this.isInverted = isInverted;
        this.baseCurrency = baseCurrency;
        this.quoteCurrency = quoteCurrency;
        this.buyValue = buyValue;
        this.sellValue = sellValue;
        this.averageValue = averageValue;
        this.previousAverageValue = previousAverageValue;
        this.openValue = openValue;
        this.highValue = highValue;
        this.lowValue = lowValue;
        this.changeInValue = changeInValue;
        this.changeInPercent = changeInPercent;
        this.relativeNumber = relativeNumber;
        this.spread = spread;
        this.updateDateTime = updateDateTime;
    }
    
    public CurrencyPair(
            int id, 
            int currencyId,
            boolean isFavourite, 
            boolean isInverted, 
            String baseCurrency, 
            String quoteCurrency, 
            float buyValue, 
            float sellValue, 
            float averageValue, 
            float previousAverageValue, 
            float openValue, 
            float highValue, 
            float lowValue, 
            float changeInValue, 
            float changeInPercent, 
            float relativeNumber, 
            float spread, 
            long updateDateTime) {
        this.id = id;
        this.currencyId = currencyId;
        this.isFavourite = isFavourite;
        this.isInverted = isInverted;
        this.baseCurrency = baseCurrency;
        this.quoteCurrency = quoteCurrency;
        this.buyValue = buyValue;
        this.sellValue = sellValue;
        this.averageValue = averageValue;
        this.previousAverageValue = previousAverageValue;
        this.openValue = openValue;
        this.highValue = highValue;
        this.lowValue = lowValue;
        this.changeInValue = changeInValue;
        this.changeInPercent = changeInPercent;
        this.relativeNumber = relativeNumber;
        this.spread = spread;
        this.updateDateTime = updateDateTime;
    }
    
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getCurrencyId() {
        return currencyId;
    }
    
    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }
    
    public boolean isFavourite() {
        return isFavourite;
    }
    
    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }
    
    public boolean isInverted() {
        return isInverted;
    }
    
    public void setInverted(boolean isInverted) {
        this.isInverted = isInverted;
    }
    
    public String getBaseCurrency() {
        // A pair stored as base A and quote B reads as base B and quote A when inverted.
        return !isInverted ? baseCurrency : quoteCurrency;
    }
    
    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }
    
    public String getQuoteCurrency() {
        return !isInverted ? quoteCurrency : baseCurrency;
    }
    
    public void setQuoteCurrency(String quoteCurrency) {
        this.quoteCurrency = quoteCurrency;
    }
    
    public float getBuyValue() {
        // Inverted buy is the reciprocal of the stored sell, so buy stays below sell: buy 4.0 and
        // sell 4.2 give 1/4.2 ≈ 0.238 here and 1/4.0 = 0.25 from getSellValue.
        return !isInverted ? buyValue : inverseValue(sellValue);
    }
    
    public void setBuyValue(float buyValue) {
        this.buyValue = buyValue;
    }
    
    public float getSellValue() {
        return !isInverted ? sellValue : inverseValue(buyValue);
    }
    
    public void setSellValue(float sellValue) {
        this.sellValue = sellValue;
    }
    
    public float getAverageValue() {
        return checkIfInverseValue(averageValue);
    }
    
    public void setAverageValue(float averageValue) {
        this.averageValue = averageValue;
    }
    
    public float getPreviousAverageValue() {
        return checkIfInverseValue(previousAverageValue);
    }
    
    public void setPreviousAverageValue(float previousAverageValue) {
        this.previousAverageValue = previousAverageValue;
    }
    
    public float getOpenValue() {
        return checkIfInverseValue(openValue);
    }
    
    public void setOpenValue(float openValue) {
        this.openValue = openValue;
    }
    
    public float getHighValue() {
        // A reciprocal reverses order, so high and low swap: high 4.3 and low 4.1 read inverted as
        // high 1/4.1 ≈ 0.244 and low 1/4.3 ≈ 0.233.
        return !isInverted ? highValue : inverseValue(lowValue);
    }
    
    public void setHighValue(float highValue) {
        this.highValue = highValue;
    }
    
    public float getLowValue() {
        return !isInverted ? lowValue : inverseValue(highValue);
    }
    
    public void setLowValue(float lowValue) {
        this.lowValue = lowValue;
    }
    
    /*
     * getChangeInValue() checks if isInverted is true. If so, calculates new change 
     * in Value using getAverageValue() and getPreviousAverageValue(). They do the same checking.
     * If getPreviousAverageValue() is 0, the result is 0.
     */
    public float getChangeInValue() {
        // The stored changeInValue is ignored when inverted. For example, average 4.0 and previous
        // average 5.0 give 0.25 − 0.2 = 0.05.
        return !isInverted ? changeInValue : (
                getPreviousAverageValue() != 0 ? getAverageValue() - getPreviousAverageValue() : 0
                );
    }
    
    public void setChangeInValue(float changeInValue) {
        this.changeInValue = changeInValue;
    }
    
    /*
     * getChangeInPercent() works like getChangeInValue() but it divides by getPreviousAverageValue().
     * If getPreviousAverageValue() is 0, the result is 0.
     */
    public float getChangeInPercent() {
        float result = 0;
        if( !isInverted ) {
            result = changeInPercent;
        } else {
            float value = getPreviousAverageValue();
            if( value != 0) {
                // The inverted result is a plain ratio with no scaling by 100. Continuing the same
                // numbers, 0.05 / 0.2 = 0.25; when not inverted the stored changeInPercent is
                // returned as is.
                result = (getAverageValue() - value) / value; 
            } 
        }
        return result;
    }
    
    public void setChangeInPercent(float changeInPercent) {
        this.changeInPercent = changeInPercent;
    }
    
    /*
     * uses rates inversing. 
     */
    public float getRelativeNumber() {
        return checkIfInverseValue(relativeNumber);
    }
    
    public void setRelativeNumber(float relativeNumber) {
        this.relativeNumber = relativeNumber;
    }
    
    /*
     * getSpread() works like getChangeInValue()
     */
    public float getSpread() {
        // Inverted spread is the inverted sell minus the inverted buy, so buy 4.0 and sell 4.2
        // give 0.25 − 0.238 ≈ 0.012.
        return !isInverted ? spread : getSellValue() - getBuyValue();
    }
    
    public void setSpread(float spread) {
        this.spread = spread;
    }
    
    public long getUpdateDateTime() {
        return updateDateTime;
    }
    
    public void setUpdateDateTime(long updateDateTime) {
        this.updateDateTime = updateDateTime;
    }

    public float getRelativeBuyValue() {
        // The raw sell field is passed when inverted because returnRelativeValue takes the
        // reciprocal itself, which keeps the same buy/sell swap as getBuyValue.
        return !isInverted ? returnRelativeValue(this.buyValue) : returnRelativeValue(this.sellValue);
    }
    
    public float getRelativeSellValue() {
        return !isInverted ? returnRelativeValue(this.sellValue) : returnRelativeValue(this.buyValue);
    }
    
    public float getRelativeAverageValue() {
        // Average has no counterpart to swap, so the raw field goes straight through.
        return returnRelativeValue(this.averageValue);
    }
    
    private float checkIfInverseValue(float value) {
        return isInverted ? inverseValue(value) : value;
    }
    
    private float returnRelativeValue(float value) {
        // Uses the stored relativeNumber, not its reciprocal. With relativeNumber 100 and value
        // 4.0, the result is 400, or 0.25 / 100 = 0.0025 when inverted. A relativeNumber of 0
        // while inverted gives a float Infinity or NaN, not 0.
        return !isInverted ? relativeNumber * value : inverseValue(value) / relativeNumber;
    }
}
