/*
 * Builds a confirmation dialog that takes one currency off the rates pages. The currency id is
 * carried in the fragment arguments, and only the positive button passes it to
 * databaseManager.clearCurrencyUsed; unlike RemoveAlarmDialog, no callback follows.
 */
package skw.android.apps.finance.forexalarm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import skw.android.apps.finance.forexalarm.R;

/**
 * Confirms and takes one currency off the rates pages.
 */
public class RemoveCurrencyDialog extends BaseDialog {

    private static final String LOG = RemoveCurrencyDialog.class.getSimpleName();

    /**
     * The arguments bundle keeps currencyId across fragment recreation, and onCreateDialog reads
     * it back under the same key.
     */
    public static RemoveCurrencyDialog newInstance(int currencyId) {
        RemoveCurrencyDialog dialog = new RemoveCurrencyDialog();

        Bundle args = new Bundle();
        args.putInt("currencyId", currencyId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The -1 fallback applies only to a dialog not created through newInstance.
        final int currencyId = getArguments().getInt("currencyId", -1);

        // Cancel has a null listener, so it only dismisses the dialog and leaves the database
        // untouched.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove_currency)
                .setMessage(R.string.remove_currency_question)
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        databaseManager.clearCurrencyUsed(currencyId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
