package nl.sydabex.coastwatch;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import nl.sydabex.coastwatch.database.DataAccessObject;

/**
 * One page of ItemListActivity: the items of one list type, with +/- counters in edit mode.
 */
public class ItemListFragment extends ListFragment {

    private static final String LIST_TYPE = "list_type";
    private static final String EDIT = "edit";

    /**
     * The list type and edit mode go in the arguments bundle, so the fragment manager can restore
     * them when it recreates the page.
     */
    public static ItemListFragment newInstance(int listType, boolean edit) {
        ItemListFragment f = new ItemListFragment();

        Bundle args = new Bundle();
        args.putInt(LIST_TYPE, listType);
        args.putBoolean(EDIT, edit);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int listType = getArguments().getInt(LIST_TYPE);
        setListAdapter(new ItemListAdapter(getActivity(),
                new DataAccessObject(getActivity().getApplicationContext()).getList(listType),
                getArguments().getBoolean(EDIT), listType));
    }
}
