package skw.android.apps.finance.forexalarm.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import skw.android.apps.finance.forexalarm.db.DatabaseManager;

/**
 * BaseDialog is super class for all dialogs to manage their lists. It contains general fields
 * and methods.
 */
public class BaseDialog extends DialogFragment {
    
    private static final String LOG = BaseDialog.class.getSimpleName();
    
    /**
     * Declaration of all views of components that should be used in all derived dialogs.
     */
    protected View view;
    
    /**
     * Declaration of usabled objects.
     */
    protected Context context;
    protected DatabaseManager databaseManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // context and databaseManager are set here, so subclasses can use them only from onCreate
        // onward. The Activity is held for the fragment's lifetime.
        this.context = getActivity();
        this.databaseManager = DatabaseManager.getInstance(context);
    }
}
