/*
 * Builds a confirmation dialog for deleting one alarm, with the alarm id carried in the fragment
 * arguments. The positive button deletes the alarm through the inherited databaseManager and then
 * asks a parent fragment that implements RemoveAlarmListener to close.
 */
package skw.android.apps.finance.forexalarm.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import skw.android.apps.finance.forexalarm.R;

/**
 * Confirms and removes one alarm, then closes a parent fragment that listens for it.
 */
public class RemoveAlarmDialog extends BaseDialog {

    private static final String LOG = RemoveAlarmDialog.class.getSimpleName();

    /**
     * The id is kept in the arguments bundle, not in a field, so it survives the fragment being
     * recreated; onCreateDialog reads it back under the same "alarmId" key.
     */
    public static RemoveAlarmDialog newInstance(int alarmId) {
        RemoveAlarmDialog dialog = new RemoveAlarmDialog();

        Bundle args = new Bundle();
        args.putInt("alarmId", alarmId);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The -1 fallback applies only to a dialog that was not built by newInstance.
        final int alarmId = getArguments().getInt("alarmId", -1);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove)
                .setMessage(R.string.remove_alarm_question)
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        databaseManager.removeAlarm(alarmId);
                        // The instanceof test also fails for a null parent, so without a listening
                        // parent fragment the alarm is still removed and nothing is closed.
                        if (getParentFragment() instanceof RemoveAlarmListener) {
                            ((RemoveAlarmListener) getParentFragment()).close();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * The parent fragment that shows the dialog implements this, and close is called only after
     * the removal.
     */
    public interface RemoveAlarmListener {

        void close();
    }
}
