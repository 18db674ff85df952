package nl.sydabex.coastwatch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

import nl.sydabex.coastwatch.database.DataAccessObject;

/**
 * Lists the stored measurements, newest first. A row opens the measurement's detail page.
 */
public class MeasurementListActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarTitle(getResources().getString(R.string.title_measurement_list));
        setHomeAsUp(true);
    }

    /**
     * The list is rebuilt on every resume, so a measurement sent from the detail page shows as sent
     * on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setListAdapter(new MeasurementListAdapter(this,
                new DataAccessObject(getApplicationContext()).getMeasurementList()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.list_menu, menu);
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's row id is the measurement's _id.
        Intent i = new Intent(this, MeasurementDetailActivity.class);
        i.putExtra(MeasurementDetailActivity.MEASUREMENT_ID, (int) id);
        startActivity(i);
    }
}
