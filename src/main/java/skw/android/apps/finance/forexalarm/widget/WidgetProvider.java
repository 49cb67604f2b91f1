/*
 * Refreshes and cleans up the currency widgets for the size-specific subclasses, which each pass
 * in their own layout. On update, each widget id is looked up in the default shared preferences
 * under "id" plus that id, the key WidgetConfigure writes. When a pair id is found, the pair is
 * loaded from the database and drawn into a fresh RemoteViews that opens the main activity on tap.
 * On deletion, the same key leads back to the pair, and the widget flag on its currency is
 * cleared.
 */
package skw.android.apps.finance.forexalarm.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import skw.android.apps.finance.forexalarm.ForexAlarmMainActivity;
import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.DatabaseManager;
import skw.android.apps.finance.forexalarm.db.model.CurrencyPair;
import skw.android.apps.finance.forexalarm.helper.ConvertHelper;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;

/**
 * Class will be used for the Widget provider.
 * 
 * @see WidgetLargeProvider
 * @see WidgetSmallProvider
 * @see WidgetWideProvider
 */
public class WidgetProvider extends AppWidgetProvider {
    
    private static final String LOG = "WidgetProvider";

    /**
     * Overload that takes the layout; each subclass calls it from the host's onUpdate.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds, int layout) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        for (int appWidgetId : appWidgetIds) {

            // A tap anywhere on layout_widget opens ForexAlarmMainActivity.
            Intent intent = new Intent(context, ForexAlarmMainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, 0);
            
            RemoteViews remoteViews = new RemoteViews(
                    context.getPackageName(), layout);
            remoteViews.setOnClickPendingIntent(R.id.layout_widget, pendingIntent);
            
            DatabaseManager databaseManager = DatabaseManager
                    .getInstance(context);
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // -1 is the default returned when nothing has been stored for this widget, e.g. before
            // its configuration is confirmed.
            int currencyPairId = preferences.getInt("id" + appWidgetId, -1);
            
            ReaderPreference readerPreference = new ReaderPreference(context);
            // Unlike the initial draw in WidgetConfigure, the number of decimal places here comes
            // from the user's reader preference.
            int decimalPrecision = readerPreference.getDecimalPrecision();
            
            if (currencyPairId != -1) {
                CurrencyPair currencyPair = databaseManager
                        .getCurrencyPairById(currencyPairId);

                remoteViews.setImageViewResource(
                        R.id.image_widget_favourite_icon,
                        ConvertHelper.toFavouriteIcon(currencyPair
                                .isFavourite()));
                remoteViews.setTextViewText(R.id.text_widget_currency_pair_name,
                        currencyPair.getBaseCurrency() + "/"
                                + currencyPair.getQuoteCurrency());
                remoteViews.setTextViewText(R.id.text_widget_relative_number,
                        ConvertHelper.toRelativeNumberString(currencyPair
                                .getRelativeNumber()));
                remoteViews.setImageViewResource(R.id.image_widget_change_icon,
                        ConvertHelper.toChangeIcon(currencyPair
                                .getChangeInPercent()));
                remoteViews.setTextViewText(R.id.text_widget_change_value,
                        ConvertHelper.toPercentString(currencyPair
                                .getChangeInPercent()));
                remoteViews.setTextViewText(R.id.text_widget_average_value,
                        ConvertHelper.toFloatString(
                                currencyPair.getRelativeAverageValue(),
                                decimalPrecision));
                remoteViews.setTextViewText(R.id.text_widget_buy_value,
                        ConvertHelper.toFloatString(
                                currencyPair.getRelativeBuyValue(),
                                decimalPrecision));
                remoteViews.setTextViewText(R.id.text_widget_sell_value,
                        ConvertHelper.toFloatString(
                                currencyPair.getRelativeSellValue(),
                                decimalPrecision));
                
                // Only widgets with a stored pair id are pushed to the host; for any other id, the
                // views built above are dropped.
                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }
    
    /**
     * Overload that takes the layout; each subclass calls it from the host's onDeleted.
     */
    public void onDeleted(Context context, int[] appWidgetIds, int layout) {
        super.onDeleted(context, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            DatabaseManager databaseManager = DatabaseManager
                    .getInstance(context);
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            
            // Same key as the one written by WidgetConfigure.createWidget.
            int currencyPairId = preferences.getInt("id" + appWidgetId, -1);
            
            CurrencyPair currencyPair = databaseManager
                    .getCurrencyPairById(currencyPairId);
            
            // Resets the widget flag that WidgetConfigure.createWidget set to true for this
            // currency.
            databaseManager.changeCurrencyIsWidget(
                    currencyPair.getCurrencyId(), false);
            
        }
    }
}
