/*
 * Requests the given currency paired with each other code in allCurrencies. For "USD" this gives
 * "USDAUD","USDBGN", and so on, 34 quoted entries with the trailing comma removed; a name outside
 * the list gives all 35.
 */
package skw.android.apps.finance.forexalarm.web;

import android.content.Context;

public class YahooRatesReader extends CurrencyRatesReader {
    private static final String LOG = "YahooRatesReader";

    public YahooRatesReader(Context context) {
        super(context);
    }

    @Override
    protected String getCurrenciesToUrl(String currencyName) {
        String result = "";

        for (String currency : allCurrencies) {
            if (!currencyName.equals(currency)) {
                result += "\"" + currencyName + currency + "\",";
            }
        }

        result = result.substring(0, result.length() - 1);
        return result;
    }
}
