/*
 * Builds a dialog that collects three things before an observation is stored: a group size, an
 * anonymity flag and which categories were measured. The host activity is captured in onAttach,
 * which Android calls before onCreateDialog. onCreateDialog inflates the layout, loads the
 * category names and their measured state from DataAccessObject, and wires each control to a
 * field. All three button handlers read those fields. The positive button calls
 * DialogListener.onSave with sendToServer true, the neutral button calls it with false, and the
 * negative button only dismisses.
 */
package nl.sydabex.coastwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import java.util.HashMap;
import java.util.Map.Entry;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.model.StaticItemCountModel;
import nl.sydabex.coastwatch.util.Formatter;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class SaveDialog extends SherlockDialogFragment {
    /**
     * Set in onAttach; every positive or neutral click forwards the collected values through it.
     */
    private DialogListener mListener;

    /**
     * Changed only by checkBox1's listener, so it stays false unless the user ticks the box.
     */
    private boolean mAnonymous;
    /**
     * Maps category id to its measured flag. It is replaced on each onCreateDialog call and then
     * changed in place by the category checkboxes. The same map object is handed to onSave, so the
     * host receives these edits directly.
     */
    private HashMap<Integer, Boolean> mMeasuredCategoryList;
    /**
     * Kept equal to the number shown in textView2 by the plus and minus handlers, which hold it
     * within 1 to 99.
     */
    private int mGroupSize = 1;

    static SaveDialog newInstance() {
        return new SaveDialog();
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
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_save, null);
        Typeface tfLight = TypefaceLoader.get(getActivity().getApplicationContext(), TypefaceLoader.LIGHT);

        DataAccessObject dao = new DataAccessObject(getActivity().getApplicationContext());

        TextView textView1 = (TextView) view.findViewById(R.id.text1);
        textView1.setTypeface(tfLight);

        // Group size counter
        final TextView textView2 = (TextView) view.findViewById(R.id.text2);
        // Shows the current group size, which is 1 unless a click handler has changed it.
        textView2.setText(String.valueOf(mGroupSize));
        textView2.setTypeface(tfLight);

        TextView textView3 = (TextView) view.findViewById(R.id.text3);
        textView3.setTypeface(tfLight);

        TextView textView4 = (TextView) view.findViewById(R.id.text4);
        textView4.setTypeface(tfLight);

        TextView textView5 = (TextView) view.findViewById(R.id.text5);
        textView5.setTypeface(tfLight);

        View image1 = view.findViewById(R.id.image1);
        View image2 = view.findViewById(R.id.image2);

        image1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is parsed back from the visible text rather than taken from
                // mGroupSize; both handlers update the two together, so they agree.
                int i = Formatter.stringToInt(textView2.getText().toString());
                // Lower bound 1: at 3 a click gives 2, and at 1 nothing changes.
                if (i > 1) {
                    i--;
                    textView2.setText(String.valueOf(i));
                    mGroupSize = i;
                }
            }

        });
        image2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = Formatter.stringToInt(textView2.getText().toString());
                // Upper bound 99: at 42 a click gives 43, and at 99 nothing changes.
                if (i < 99) {
                    i++;
                    textView2.setText(String.valueOf(i));
                    mGroupSize = i;
                }
            }

        });

        CheckBox checkBox1 = (CheckBox) view.findViewById(R.id.checkbox1);
        checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAnonymous = isChecked;
            }
        });

        LinearLayout container2 = (LinearLayout) view.findViewById(R.id.container2);
        HashMap<Integer, String> categoryList = dao.getCategoryList();
        // Built by the DAO from the item map in StaticItemCountModel and used below to preset each
        // checkbox.
        mMeasuredCategoryList = dao.getMeasuredCategoryList(StaticItemCountModel.getItemMap());
        // Adds one inflated checkbox row per category to container2, in the map's iteration order.
        for (Entry<Integer, String> category : categoryList.entrySet()) {
            View categoryRow = inflater.inflate(R.layout.list_checkbox, null);

            TextView categoryName = (TextView) categoryRow.findViewById(R.id.text1);
            categoryName.setTypeface(tfLight);
            categoryName.setText(category.getValue());

            CheckBox categoryCheckBox = (CheckBox) categoryRow.findViewById(R.id.checkbox1);
            // A category missing from the measured map starts unchecked.
            Boolean checked = false;
            if (mMeasuredCategoryList.containsKey(category.getKey())) {
                checked = mMeasuredCategoryList.get(category.getKey());
            }
            categoryCheckBox.setChecked(checked);
            // The category id rides on the checkbox so the listener can find which map entry to
            // update.
            categoryCheckBox.setTag(category.getKey());
            categoryCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tag is turned back into an id through its string form: tag 4 gives "4"
                    // and then 4. Toggling overwrites that id's entry, and categories never
                    // toggled keep their loaded value.
                    mMeasuredCategoryList.put(Integer.valueOf(buttonView.getTag().toString()), isChecked);

                }
            });

            container2.addView(categoryRow);
        }

        // Only the positive and neutral buttons report to the host; they differ only in the last
        // argument to onSave.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.save_title).setView(view)
                // Add action buttons
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host
                        // activity
                        mListener.onSave(mMeasuredCategoryList, mGroupSize, mAnonymous, true);
                    }
                }).setNeutralButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the neutral button event back to the host
                        // activity
                        mListener.onSave(mMeasuredCategoryList, mGroupSize, mAnonymous, false);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes without calling onSave, so none of the collected values reach the
                        // host.
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /* The activity that creates an instance of this dialog fragment must implement this interface in order to receive
     * event callbacks. */
    public interface DialogListener {
        /**
         * The measured map is the dialog's own live map. groupSize is between 1 and 99.
         * sendToServer is true only from the send button.
         */
        public void onSave(HashMap<Integer, Boolean> measuredCategories, int groupSize, boolean anonymous,
                boolean sendToServer);
    }
}
