/*
 * Immutable holder for one quoted pair, with base and quote codes plus average, buy and sell
 * values, all set once in the private constructor.
 */
package skw.android.apps.finance.forexalarm.web;

public class YahooPairRate {
    public final String baseCurrency;
    public final String quoteCurrency;

    public final float averageValue;
    public final float buyValue;
    public final float sellValue;

    private YahooPairRate(String baseCurrency, String quoteCurrency,
                          float averageValue, float buyValue, float sellValue) {
        this.baseCurrency = baseCurrency;
        this.quoteCurrency = quoteCurrency;
        this.averageValue = averageValue;
        this.buyValue = buyValue;
        this.sellValue = sellValue;
    }
}
