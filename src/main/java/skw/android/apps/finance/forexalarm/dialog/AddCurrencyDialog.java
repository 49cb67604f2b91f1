/*
 * Shows a spinner of currencies; pressing Add looks up the chosen currency by name, marks it used
 * and starts a rate download for it. BaseDialog.onCreate supplies context and databaseManager, and
 * onCreateDialog inflates the layout into view. onActivityCreated then wraps the spinner, picks
 * the name to preselect and fills the list. The live selection lives in
 * currenciesSpinner.currentCurrencyName, updated by the item listener; the currentCurrencyName
 * field only holds the starting name.
 */
package skw.android.apps.finance.forexalarm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import skw.android.apps.finance.forexalarm.R;
import skw.android.apps.finance.forexalarm.db.model.Currency;
import skw.android.apps.finance.forexalarm.preference.ReaderPreference;
import skw.android.apps.finance.forexalarm.view.NotUsedCurrenciesSpinnerView;
import skw.android.apps.finance.forexalarm.web.NetworkManager;

/**
 * Dialog provides form to add new currency pairs to main list.
 */
public class AddCurrencyDialog extends BaseDialog {
    @SuppressWarnings("unused")
    private static final String LOG = AddCurrencyDialog.class.getSimpleName();
    
    /**
     * Declaration of all views of components that should be used in this dialog.
     */
    private NotUsedCurrenciesSpinnerView currenciesSpinner;
    
    private String currentCurrencyName; 
       
    /**
     * Method prepares composition of components in dialog using AlertDialog.Builder.
     * @param savedInstanceState is parameter with bundle if user restores app.
     * @return result of dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        
        // Kept in the inherited view field because loadView looks up the spinner from it later.
        view = getActivity().getLayoutInflater().inflate(R.layout.add_rates_dialog, null);  
           
        builder.setTitle(R.string.add_rates)
               .setView(view)
               .setPositiveButton(R.string.add, new PositiveButtonClickListener())
               .setNegativeButton(R.string.cancel, new NegativeButtonClickListener())
               ;
        
        return builder.create();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the spinner's live selection, not the field, under the key that loadComponents
        // reads back.
        savedInstanceState.putString("currentCurrencyName", currenciesSpinner.currentCurrencyName);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // loadView must come first because loadForm uses currenciesSpinner; loadComponents must
        // run before loadForm so the name to select is known.
        loadView();
        loadComponents(savedInstanceState);
        loadForm();
    }

    /**
     * Method restores selected currency from bundle or reads it from preferences.
     */
    protected void loadComponents(Bundle savedInstanceState) {
        // A restored dialog keeps the user's last pick; a fresh one starts at the currency stored
        // in preferences.
        if(savedInstanceState != null) {
            currentCurrencyName = savedInstanceState.getString("currentCurrencyName");
        } else {
            ReaderPreference reader = new ReaderPreference(this.context);
            currentCurrencyName = reader.getCurrency();   
        }
    }

    /**
     * Method loads view from layout.
     */
    private void loadView() {
        Spinner currenciesView = (Spinner)view.findViewById(R.id.spinner_add_rates_currencies);
        this.currenciesSpinner = new NotUsedCurrenciesSpinnerView(context, currenciesView);
        currenciesView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the spinner's current name in step with the chosen position;
                // onNothingSelected leaves the previous name in place.
                currenciesSpinner.setCurrentCurrencyName(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
            
        });
    }
    
    /**
     * Method sets to spinners current values.
     */
    private void loadForm() {   
        // The items are loaded before setSelection so the name can be matched among them.
        currenciesSpinner.load();
        currenciesSpinner.setSelection(currentCurrencyName);
    }
    
    /**
     * Listener on positive button.
     */
     private class PositiveButtonClickListener implements AlertDialog.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // If no currency has that name, nothing is changed or downloaded and the dialog just
            // closes.
            Currency currency = databaseManager.getCurrencyByName(currenciesSpinner.currentCurrencyName);
            if( currency != null ) {
                int currencyId = currency.getId();
                // The currency is marked used before its download starts, both keyed by the same
                // id.
                databaseManager.setCurrencyUsed(currencyId);
                
                NetworkManager nm = new NetworkManager(context);
                nm.downloadForCurrency(currencyId);
            }
        }   
    }
       
    /**
     * Listener on negative button.
     */
     private class NegativeButtonClickListener implements AlertDialog.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancels the dialog without touching the database.
            getDialog().cancel();
        } 
    }
}
