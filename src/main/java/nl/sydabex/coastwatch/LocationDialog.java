package nl.sydabex.coastwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import nl.sydabex.coastwatch.database.DataAccessObject;

/**
 * Dialog that lists the stored locations by name and hands the chosen location's id to the host
 * activity through DialogListener.
 */
public class LocationDialog extends SherlockDialogFragment {
    private DialogListener mListener;

    static LocationDialog newInstance() {
        return new LocationDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Verify that the host activity implements the callback interface
        try {
            // Keep the DialogListener so we can send events to the host
            mListener = (DialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement " + "listener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rows with _id and name, ordered by name.
        final Cursor cursor = new DataAccessObject(getActivity().getApplicationContext())
                .getLocationList();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.location_dialog_title)
                .setCursor(cursor, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position, so the id is read from the cursor.
                        cursor.moveToPosition(which);
                        mListener.onLocationSelected(cursor.getInt(cursor.getColumnIndex("_id")));
                    }
                }, "name");

        return builder.create();
    }

    /* The activity that creates an instance of this dialog fragment must implement this interface in order to receive
     * event callbacks. */
    public interface DialogListener {
        public void onLocationSelected(int id);
    }
}
