/*
 * Shows the splash layout and runs DataAccessObject.update on a background thread through
 * InitUpdate. When the update returns, the activity opens DashboardActivity and finishes itself. A
 * connection-error result only adds a toast; navigation happens for every result.
 */
package nl.sydabex.coastwatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.util.Constant;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Typeface tfThin = TypefaceLoader.get(getApplicationContext(), TypefaceLoader.THIN);
        Typeface tfLight = TypefaceLoader.get(getApplicationContext(), TypefaceLoader.LIGHT);

        TextView textView1 = (TextView) findViewById(R.id.text1);
        textView1.setTypeface(tfLight);

        TextView textView2 = (TextView) findViewById(R.id.text2);
        textView2.setTypeface(tfThin);

        // Each onCreate starts a new task, so the update runs every time this activity is created.
        new InitUpdate().execute();
    }

    /**
     * Runs the update off the main thread. Its result is only checked for
     * RESPONSE_ERROR_CONNECTION.
     */
    public class InitUpdate extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {

            DataAccessObject dao = new DataAccessObject(getApplicationContext());
            // Runs on the background thread, so the DAO's work does not block the UI while the
            // splash is shown.
            return dao.update();
        }

        @Override
        protected void onPostExecute(Integer response) {
            // the update could not connect
            if (response.intValue() == Constant.RESPONSE_ERROR_CONNECTION) {
                // The application context is used so the toast is not tied to this activity, which
                // finishes right after.
                Toast.makeText(getApplicationContext(), R.string.response_splash_connection, Toast.LENGTH_LONG).show();
            }

            Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Finishing the splash removes it from the back stack, so pressing back from the
            // dashboard does not return here.
            finish();
            startActivity(intent);
        }
    }

}
