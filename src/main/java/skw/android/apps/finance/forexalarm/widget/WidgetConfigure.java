/*
 * Runs the configuration screen shown when a home-screen currency widget is added. The user picks
 * a base and a quote currency in two spinners and may swap them; on confirm, the chosen pair is
 * drawn into the widget. A subclass passes its widget layout to onCreate(Bundle, int), which calls
 * loadView, loadComponents and loadForm in that order. The spinner wrappers must exist before
 * loadComponents writes their current names, and those names must be set before loadForm selects
 * them. On confirm, createWidget marks the pair's currency in the database and stores the pair id
 * under "id" plus the widget id, which WidgetProvider reads back on later updates and on deletion.
 */
package skw.android.apps.finance.forexalarm.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.Spinner;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.view.BaseCurrenciesSpinnerView;
import skw.android.apps.finance.forexalarm.view.QuoteCurrenciesSpinnerView;

/**
 * Class will be used for the Widget configure activity.
 * 
 * @see WidgetLargeConfigure
 * @see WidgetSmallConfigure
 * @see WidgetWideConfigure
 */
public class WidgetConfigure extends Activity {
    
    private static final String LOG = "WidgetConfigure";
    
    /**
     * Layout resource id handed in by the subclass; createWidget builds the widget's RemoteViews
     * from it, while the activity itself always shows widget_config.
     */
    private int layout;
    
    /**
     * Id of the widget being configured, read from the launching intent's extras; it keys the
     * stored preference and is returned to the host on confirm.
     */
    private int widgetId;
    
    private Spinner baseCurrenciesView;
    
    private Spinner quoteCurrenciesView;
    
    private Button showWidgetView;
    
    private ImageButton invertCurrenciesView;
    
    private DatabaseManager databaseManager;
    
    private AppWidgetManager widgetManager;
    
    /**
     * Wrapper around the base spinner whose currentCurrencyName holds the selected name; that
     * field is what gets saved, swapped and passed to the database lookup.
     */
    private BaseCurrenciesSpinnerView baseCurrenciesSpinner;
    
    private QuoteCurrenciesSpinnerView quoteCurrenciesSpinner;
    
    /**
     * Not an override of Activity.onCreate: each subclass overrides onCreate(Bundle) and forwards
     * here with the layout for its widget size.
     */
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.widget_config);
        
        this.layout = layout;
        
        widgetManager = AppWidgetManager.getInstance(this);
        
        databaseManager = DatabaseManager.getInstance(this);
        
        loadView();
        // Must follow loadView, because it writes into the spinner wrappers that loadView creates.
        loadComponents(savedInstanceState);
        
        // Runs last so the restored or empty names from loadComponents are the ones applied to the
        // spinners.
        loadForm();
    }
    
    /**
     * Keeps both selected names across recreation such as a rotation; loadComponents reads them
     * back under the same two keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentBaseCurrencyName",
                baseCurrenciesSpinner.currentCurrencyName);
        outState.putString("currentQuoteCurrencyName",
                quoteCurrenciesSpinner.currentCurrencyName);
    }
    
    /**
     * Load the view items and set their listeners.
     */
    private void loadView() {
        baseCurrenciesView = (Spinner) findViewById(R.id.spinner_widget_config_base_currencies);
        baseCurrenciesSpinner = new BaseCurrenciesSpinnerView(this,
                baseCurrenciesView);
        baseCurrenciesView
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                            View selectedItemView, int position, long id) {    
                        // Records the name at the chosen position, then reloads the quote spinner
                        // for that base name, so a base change can alter the quote choices.
                        baseCurrenciesSpinner
                            .setCurrentCurrencyName(position);
                        quoteCurrenciesSpinner
                            .refresh(baseCurrenciesSpinner.currentCurrencyName);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        // Nothing to do here
                    }
                });
        
        invertCurrenciesView = (ImageButton) findViewById(
                R.id.button_widget_config_swap_currencies);
        invertCurrenciesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invertRates();
            }
        });

        quoteCurrenciesView = (Spinner) findViewById(
                R.id.spinner_widget_config_quote_currencies);
        quoteCurrenciesSpinner = new QuoteCurrenciesSpinnerView(this, quoteCurrenciesView);
        quoteCurrenciesView
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView,
                            View selectedItemView, int position, long id) {
                        // Only the quote name is recorded; the base selection is left as it is.
                        quoteCurrenciesSpinner
                            .setCurrentCurrencyName(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                        // Nothing to do here
                    }
                });
        
        showWidgetView = (Button) findViewById(R.id.button_widget_config_show);
        showWidgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The widget is built, its preference entry stored and the host handed its id
                // before the activity closes.
                createWidget();
                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
                finish();
            }
        });
    }

    /**
     * Load the components from the instance state.
     * 
     * @param savedInstanceState
     *          Just recreating from an instance state.
     */
    private void loadComponents(Bundle savedInstanceState) {
        // A non-null bundle means the activity is being recreated, so the names saved by
        // onSaveInstanceState are restored; on a fresh start both names begin empty.
        if(savedInstanceState != null) {
            baseCurrenciesSpinner.currentCurrencyName = savedInstanceState.getString(
                    "currentBaseCurrencyName");
            quoteCurrenciesSpinner.currentCurrencyName = savedInstanceState.getString(
                    "currentQuoteCurrencyName");
        }
        else {
            baseCurrenciesSpinner.currentCurrencyName = "";
            quoteCurrenciesSpinner.currentCurrencyName = "";
        }
        
        // The widget id comes from the host's launch intent; if the extras lack the key, getInt
        // yields INVALID_APPWIDGET_ID.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        } 
        else {
            finish();
        }
    }
    
    /**
     * Load the items with the view form data.
     */
    private void loadForm() {
        // Both spinners are loaded before the current base name is selected.
        baseCurrenciesSpinner.load();
        quoteCurrenciesSpinner.load();
        baseCurrenciesSpinner.setSelection(
                baseCurrenciesSpinner.currentCurrencyName);
    }
    
    /**
     * Invert the base currency and quote currencies.
     */
    private void invertRates() {
        // Swaps the two stored names through a temporary, e.g. base EUR and quote USD become base
        // USD and quote EUR; afterwards only the base spinner's selection is updated from its new
        // name.
        String baseCurrencyName = baseCurrenciesSpinner.currentCurrencyName;
        baseCurrenciesSpinner.currentCurrencyName = 
                quoteCurrenciesSpinner.currentCurrencyName;
        quoteCurrenciesSpinner.currentCurrencyName = baseCurrencyName;
        baseCurrenciesSpinner.setCurrentSelection();
    }

    /**
     * Create the widget with the chosen configuration.
     */
    private void createWidget() {
        // Views are built from the layout the subclass passed to onCreate.
        RemoteViews remoteView = new RemoteViews(getPackageName(), layout);
        
        // Finds the pair matching the two selected names, then the currency it belongs to via the
        // pair's currency id.
        CurrencyPair currencyPair = databaseManager.getCurrencyPairByCurrencies(
                baseCurrenciesSpinner.currentCurrencyName, 
                quoteCurrenciesSpinner.currentCurrencyName);
        Currency currency = databaseManager.getCurrencyById(
                currencyPair.getCurrencyId());

        remoteView.setImageViewResource(R.id.image_widget_favourite_icon,
                ConvertHelper.toFavouriteIcon(currencyPair.isFavourite()));
        remoteView.setTextViewText(R.id.text_widget_currency_pair_name,
                currencyPair.getBaseCurrency() + "/"
                        + currencyPair.getQuoteCurrency());
        remoteView.setTextViewText(R.id.text_widget_relative_number,
                ConvertHelper.toRelativeNumberString(currencyPair
                        .getRelativeNumber()));
        remoteView.setImageViewResource(R.id.image_widget_change_icon,
                ConvertHelper.toChangeIcon(currencyPair.getChangeInPercent()));
        remoteView.setTextViewText(R.id.text_widget_change_value,
                ConvertHelper.toPercentString(currencyPair.getChangeInPercent()));
        // The average, buy and sell values are formatted here with 3 decimal places.
        remoteView.setTextViewText(R.id.text_widget_average_value,
                ConvertHelper.toFloatString(
                        currencyPair.getRelativeAverageValue(), 3));
        remoteView.setTextViewText(R.id.text_widget_buy_value,
                ConvertHelper.toFloatString(
                        currencyPair.getRelativeBuyValue(), 3));
        remoteView.setTextViewText(R.id.text_widget_sell_value,
                ConvertHelper.toFloatString(
                        currencyPair.getRelativeSellValue(), 3));

        // Sets the currency's widget flag; WidgetProvider.onDeleted clears the same flag when the
        // widget is removed.
        databaseManager.changeCurrencyIsWidget(currency.getId(), true);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
                .edit();
        // The key is "id" followed by the widget id, e.g. "id42" for widget 42, and WidgetProvider
        // looks the pair up by this key; commit writes synchronously, so the entry is stored
        // before the widget update below.
        editor.putInt("id" + widgetId, currencyPair.getId());
        editor.commit();

        // Hands the finished views to the host for this widget id.
        widgetManager.updateAppWidget(widgetId, remoteView);
    }
}
