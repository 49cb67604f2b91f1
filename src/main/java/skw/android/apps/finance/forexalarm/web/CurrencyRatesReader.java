/*
 * Downloads exchange rates for one currency on a background thread and stores them as currency
 * pairs. doInBackground flags the currency as updating and builds the query URL from the pair list
 * a subclass returns in getCurrenciesToUrl. It then parses the XML reply into CurrencyPair
 * objects, fills in derived values and saves them. The updating flag is cleared in every case, but
 * the update time advances only when the download and save both succeed.
 */
package skw.android.apps.finance.forexalarm.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;

public class CurrencyRatesReader extends AsyncTask<Integer, Void, Boolean> {

    private static final String LOG = "CurrencyRatesReader";

    /**
     * Codes paired against a single base currency when the full set of its rates is requested.
     */
    public static final String[] allCurrencies = {"AUD", "BGN", "BRL", "BTC", "CAD", "CHF", "CNY", "CZK", "DKK",
            "EUR", "GBP", "HKD", "HRK", "HUF", "IDR", "ILS", "INR", "JPY", "KRW", "LTL", "MXN", "MYR",
            "NOK", "NZD", "PHP", "PLN", "RON", "RUB", "SEK", "SGD", "THB", "TRY", "USD", "XAU", "ZAR"};

    private static final String urlBefore = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20yahoo.finance.xchange%20where%20pair%20in%20(";
    private static final String urlAfter = ")&env=store://datatables.org/alltableswithkeys";

    protected DatabaseManager databaseManager;

    public CurrencyRatesReader(Context context) {
        databaseManager = DatabaseManager.getInstance(context);
    }

    @Override
    protected Boolean doInBackground(Integer... currencyIds) {
        // Only the first id is used. The previous update time is kept so that a failed run writes
        // it back unchanged.
        int currencyId = currencyIds[0];

        Currency currency = databaseManager.getCurrencyById(currencyId);
        long currentDateTime = currency.getUpdateDateTime();

        databaseManager.changeCurrencyIsUpdating(currencyId, true);
        currency = databaseManager.getCurrencyById(currencyId);

        try {
            InputStream stream = connect(currency.getName());

            List<CurrencyPair> currencyPairs = parseCurrencyPairs(stream);

            stream.close();

            for (CurrencyPair pair : currencyPairs) {
                complementCurrencyPair(pair, currency);
            }

            databaseManager.saveCurrencyPairs(currencyPairs);
            // Reached only after saveCurrencyPairs returns, so an exception from connecting,
            // parsing or saving leaves the old timestamp in place.
            currentDateTime  = new Date().getTime();

            // The finally block still runs before true is returned, so the stored row gets the new
            // time and a cleared updating flag.
            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The row is read again here, and only its time and updating flag are changed before
            // it is written back.
            currency = databaseManager.getCurrencyById(currencyId);
            currency.setUpdateDateTime(currentDateTime);
            currency.setUpdating(false);
            databaseManager.changeCurrency(currencyId, currency);
        }

        return false;
    }

    /**
     * Subclasses override this to return the quoted, comma-separated pair codes that go inside the
     * query's in (...) clause.
     */
    protected String getCurrenciesToUrl(String currencyName) {
        return null;
    }

    private InputStream connect(String currencyName) throws Exception {
        URL url = new URL(urlBefore + getCurrenciesToUrl(currencyName) + urlAfter);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Waits up to 15 seconds to connect and 10 seconds for each read; a timeout throws and
        // ends in doInBackground's catch, giving false.
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(15000);
        connection.setRequestMethod("GET");
        connection.connect();

        return connection.getInputStream();
    }

    // Returns the list of currency pairs from the input stream
    private List<CurrencyPair> parseCurrencyPairs(InputStream inputStream) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            // go at first Tag
            parser.nextTag(); // <query>
            return readCurrencyPairs(parser);
        } finally {
            inputStream.close();
        }
    }

    // Parses the current tree for "rate" tags.
    private List<CurrencyPair> readCurrencyPairs(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<CurrencyPair> currencyPairs = new ArrayList<>();
        // The reply must open with a query element whose next event is the results start tag;
        // otherwise require throws and the update fails.
        parser.require(XmlPullParser.START_TAG, null, "query");

        parser.next(); // <results>
        parser.require(XmlPullParser.START_TAG, null, "results");
        // Scans to the end of the document, turning each rate element into a pair and skipping
        // every other element along with its children.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            if (parser.getName().equals("rate")) {
                currencyPairs.add(readCurrencyPair(parser));
            } else {
                skip(parser);
            }
        }

        return currencyPairs;
    }

    // Parses the current "rate" tag and returns a CurrencyPair object.
    private CurrencyPair readCurrencyPair(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "rate");

        CurrencyPair currencyPair = new CurrencyPair();

        // Loops until this rate's own end tag. Each child reader leaves the parser on that child's
        // end tag, so the next call to next moves past it.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("Name")) {
                String baseQuoteName = readName(parser);
                // The name reads either as "EUR to USD" or as "EUR/USD"; both give base EUR and
                // quote USD once the spaces are trimmed.
                if (baseQuoteName.contains("to")) {
                    currencyPair.setBaseCurrency(baseQuoteName.split("to")[0].trim());
                    currencyPair.setQuoteCurrency(baseQuoteName.split("to")[1].trim());
                } else {
                    currencyPair.setBaseCurrency(baseQuoteName.split("/")[0].trim());
                    currencyPair.setQuoteCurrency(baseQuoteName.split("/")[1].trim());
                }
            } else if (name.equals("Rate")) {
                // Unlike Ask and Bid, a non-numeric Rate throws NumberFormatException, which fails
                // the whole update in doInBackground.
                float averageValue = readAverageValue(parser);
                currencyPair.setAverageValue(averageValue);
                currencyPair.setRelativeNumber(checkRateRelative(averageValue));
            } else if (name.equals("Ask")) {
                currencyPair.setSellValue(readSellValue(parser));
            } else if (name.equals("Bid")) {
                currencyPair.setBuyValue(readBuyValue(parser));
            } else {
                skip(parser);
            }
        }

        return currencyPair;
    }

    private String readName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Name");
        String baseQuoteName = readText(parser);
        parser.require(XmlPullParser.END_TAG, null, "Name");

        return baseQuoteName;
    }

    private float readAverageValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Rate");
        float averageValue = Float.valueOf(readText(parser));
        parser.require(XmlPullParser.END_TAG, null, "Rate");

        return averageValue;
    }

    private float readSellValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Ask");

        // A non-numeric value leaves 0
        float sellValue = 0f;
        try {
            sellValue = Float.valueOf(readText(parser));
        } catch (NumberFormatException e) {
            // do nothing
        }

        parser.require(XmlPullParser.END_TAG, null, "Ask");

        return sellValue;
    }

    private float readBuyValue(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Bid");

        // A non-numeric value leaves 0
        float buyValue = 0f;
        try {
            buyValue = Float.valueOf(readText(parser));
        } catch (NumberFormatException e) {
            // do nothing
        }

        parser.require(XmlPullParser.END_TAG, null, "Bid");

        return buyValue;
    }

    // Reads the text of the current tag and moves to its end tag
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty element the next event is already its end tag, so "" is returned with the
        // parser on that tag; otherwise nextTag moves from the text to the end tag.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }

        return result;
    }

    // Skips tags the parser isn't interested in. Uses depth to handle nested tags.
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        // Counts nesting from the start tag: for <a><b/></a> the depth goes 1, 2, 1, 0 and stops
        // on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    private void complementCurrencyPair(CurrencyPair currencyPair, Currency currency) throws Exception {
        currencyPair.setCurrencyId(currency.getId());

        // A missing average becomes the mean of ask and bid; for ask 1.2 and bid 1.0 it is 1.1.
        if (currencyPair.getAverageValue() == 0f) {
            currencyPair.setAverageValue((currencyPair.getSellValue() + currencyPair.getBuyValue()) / 2);
        }

        // The previous average comes from the absolute change when that is set, else from the
        // percentage: an average of 1.1 with a 10 percent change gives 1.1 * 100 / 110 = 1.0.
        if (currencyPair.getChangeInValue() != 0f) {
            currencyPair.setPreviousAverageValue(currencyPair.getAverageValue() - currencyPair.getChangeInValue());
        } else if (currencyPair.getChangeInPercent() != 0f) {
            currencyPair.setPreviousAverageValue(currencyPair.getAverageValue() * 100 /
                    (currencyPair.getChangeInPercent() + 100));
        }

        // Stores the percentage as a fraction, so 10 becomes 0.1. This step must come after the
        // previous-average step, which needs the whole-number percent.
        currencyPair.setChangeInPercent(currencyPair.getChangeInPercent() / 100);

        // A missing spread is ask minus bid, 0.2 in the example above.
        if (currencyPair.getSpread() == 0f) {
            currencyPair.setSpread(currencyPair.getSellValue() - currencyPair.getBuyValue());
        }

        currencyPair.setUpdateDateTime(new Date().getTime());
    }

    /**
     * Returns a power of 100 that moves the rate near the 0.11 to 9.1 band: 150 gives 0.01 (1.5)
     * and 0.005 gives 100 (0.5), while 1 and rates already in the band give 1. Rates above 1 are
     * only scaled down, and all others only up.
     */
    private float checkRateRelative(float rate) {
        float relative = 1f;
        if (rate > 1f) {
            while (rate * relative >= 9.1f) {
                relative /= 100f;
            }
        } else {
            while (rate * relative < 0.11f) {
                relative *= 100f;
            }
        }

        return relative;
    }
}
