/*
 * Builds the about screen as a column of four tiles in the container layout. Each tile has a title
 * in the light typeface, plus a background and a logo image loaded through one ImageWorker. Three
 * tiles open an AboutDialog when tapped. They pass an int code, and the dialog switches on it to
 * choose its title, body text and images. The fourth tile hides its indicator and has no click
 * handler. onCreateView must create the worker and pass it to AboutDialog.setWorker before any
 * dialog is shown, because the dialog reads the worker from a static field.
 */
package nl.sydabex.coastwatch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.sydabex.coastwatch.util.ImageWorker;
import nl.sydabex.coastwatch.util.TypefaceLoader;

/**
 * The fragment displays the AboutFragment View initially. The about information
 * is placed within a {@link DialogFragment}. Displayed is information about the
 * developers/supporters.
 */
public class AboutFragment extends Fragment {

    /**
     * Codes passed to AboutDialog.newInstance and matched in its switch. Each must stay distinct,
     * and the dialog has one case for each of these three.
     */
    private static final int ABOUT_SDN = 0;
    private static final int ABOUT_CW = 1;
    private static final int ABOUT_MB = 2;

    /**
     * Loaded once in onCreateView and applied to the title of every tile.
     */
    private Typeface mTfLight;
    /**
     * Receives the tiles in the order the init methods run, so the call order in onCreateView sets
     * the display order.
     */
    private LinearLayout mContainer;
    private ImageWorker mImageWorker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.container_tile, container, false);

        mContainer = (LinearLayout) rootView.findViewById(R.id.container);

        // Built on the application context, since a reference to this worker can end up in
        // AboutDialog's static field and outlive the activity.
        mImageWorker = new ImageWorker(getActivity().getApplicationContext());
        // setWorker stores only the first worker it is given. Later fragment instances make new
        // workers, but dialogs keep using the one stored first.
        AboutDialog.setWorker(mImageWorker);

        mTfLight = TypefaceLoader.get(getActivity().getApplicationContext(), TypefaceLoader.LIGHT);

        // Tiles appear in this order: SDN, CW, MB, then NPL.
        initSdnTile();
        initCwTile();
        initMbTile();
        initNplTile();

        return rootView;
    }

    /**
     * Inflates a tile, sets its title, makes a tap open the SDN dialog, adds the tile to the
     * container, then starts loading its two images. initCwTile and initMbTile follow the same
     * steps with their own string, code and drawables.
     */
    private void initSdnTile() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Passing mContainer gives the tile the container's layout params. false defers attaching,
        // so the explicit addView below adds it exactly once.
        View tile = inflater.inflate(R.layout.tile_about, mContainer, false);

        TextView textView = (TextView) tile.findViewById(R.id.about_text1);
        textView.setText(R.string.about_sdn);
        textView.setTypeface(mTfLight);

        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment aboutDialog = AboutDialog.newInstance(ABOUT_SDN);
                // All three clickable tiles show their dialog under the same "dialog" tag.
                aboutDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        mContainer.addView(tile);

        Resources res = getResources();
        ImageView bg = (ImageView) tile.findViewById(R.id.image1);
        ImageView logo = (ImageView) tile.findViewById(R.id.image2);
        // Both images are given the normal tile height in pixels, converted from the dimension
        // resource for the current screen density.
        mImageWorker.loadBitmap(R.drawable.bg_sdn, bg, res.getDimensionPixelSize(R.dimen.tile_normal_height));
        mImageWorker.loadBitmap(R.drawable.logo_sdn, logo, res.getDimensionPixelSize(R.dimen.tile_normal_height));
    }

    private void initCwTile() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View tile = inflater.inflate(R.layout.tile_about, mContainer, false);

        TextView textView = (TextView) tile.findViewById(R.id.about_text1);
        textView.setText(R.string.about_cw);
        textView.setTypeface(mTfLight);

        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment aboutDialog = AboutDialog.newInstance(ABOUT_CW);
                aboutDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        mContainer.addView(tile);

        Resources res = getResources();
        ImageView bg = (ImageView) tile.findViewById(R.id.image1);
        ImageView logo = (ImageView) tile.findViewById(R.id.image2);
        mImageWorker.loadBitmap(R.drawable.bg_cw, bg, res.getDimensionPixelSize(R.dimen.tile_normal_height));
        mImageWorker.loadBitmap(R.drawable.logo_cw, logo, res.getDimensionPixelSize(R.dimen.tile_normal_height));
    }

    private void initMbTile() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View tile = inflater.inflate(R.layout.tile_about, mContainer, false);

        TextView textView = (TextView) tile.findViewById(R.id.about_text1);
        textView.setText(R.string.about_mb);
        textView.setTypeface(mTfLight);

        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment aboutDialog = AboutDialog.newInstance(ABOUT_MB);
                aboutDialog.show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });

        mContainer.addView(tile);

        Resources res = getResources();
        ImageView bg = (ImageView) tile.findViewById(R.id.image1);
        ImageView logo = (ImageView) tile.findViewById(R.id.image2);
        mImageWorker.loadBitmap(R.drawable.bg_mb, bg, res.getDimensionPixelSize(R.dimen.tile_normal_height));
        mImageWorker.loadBitmap(R.drawable.logo_mb, logo, res.getDimensionPixelSize(R.dimen.tile_normal_height));
    }

    /**
     * The NPL tile has no ABOUT_ code and no click listener, so tapping it opens nothing; hiding
     * the indicator matches that.
     */
    private void initNplTile() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View tile = inflater.inflate(R.layout.tile_about, mContainer, false);

        TextView textView = (TextView) tile.findViewById(R.id.about_text1);
        textView.setText(R.string.about_npl);
        textView.setTypeface(mTfLight);

        // remove the indicator
        tile.findViewById(R.id.about_indicator).setVisibility(View.GONE);

        mContainer.addView(tile);

        Resources res = getResources();
        ImageView bg = (ImageView) tile.findViewById(R.id.image1);
        ImageView logo = (ImageView) tile.findViewById(R.id.image2);
        mImageWorker.loadBitmap(R.drawable.bg_npl, bg, res.getDimensionPixelSize(R.dimen.tile_normal_height));
        mImageWorker.loadBitmap(R.drawable.logo_npl, logo, res.getDimensionPixelSize(R.dimen.tile_normal_height));
    }

    /**
     * A fragment that is responsible for showing a dialog containing
     * information about a certain developer, supporter or otherwise.
     */
    public static class AboutDialog extends DialogFragment {

        /**
         * Shared by every AboutDialog instance. onCreateDialog calls loadBitmap on it, so
         * setWorker must have been given a worker before a dialog is created.
         */
        private static ImageWorker imageWorker;

        /**
         * First non-null assignment wins. A call with null while the field is unset leaves it
         * unset, so a later call can still fill it.
         */
        public static void setWorker(ImageWorker worker) {
            if (imageWorker == null) {
                imageWorker = worker;
            }
        }

        /**
         * Stores the code in the arguments bundle under "about". The fragment manager keeps
         * arguments when it recreates the dialog, so the same content is shown again.
         */
        static AboutDialog newInstance(int about) {
            AboutDialog f = new AboutDialog();

            // Supply index input as an argument.
            Bundle args = new Bundle();
            args.putInt("about", about);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Inflated without a parent because the AlertDialog supplies the container through
            // setView.
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_about, null);
            Typeface tfLight = TypefaceLoader.get(getActivity().getApplicationContext(), TypefaceLoader.LIGHT);

            Resources res = getResources();
            TextView tv1 = (TextView) view.findViewById(R.id.text1);
            TextView tv2 = (TextView) view.findViewById(R.id.text2);
            ImageView bg = (ImageView) view.findViewById(R.id.image1);
            ImageView logo = (ImageView) view.findViewById(R.id.image2);
            tv1.setTypeface(tfLight);
            tv2.setTypeface(tfLight);
            // Picks the content from the "about" argument. For example ABOUT_CW (1) sets about_cw
            // as the title, about_cw_text as the body, and the cw background and logo. An unknown
            // code falls to default, leaving the texts and images as the layout defines them.
            switch (this.getArguments().getInt("about")) {
                case ABOUT_SDN:
                    tv1.setText(res.getString(R.string.about_sdn));
                    tv2.setText(res.getString(R.string.about_sdn_text));
                    imageWorker.loadBitmap(R.drawable.bg_sdn, bg, res.getDimensionPixelSize(R.dimen.tile_normal_height));
                    imageWorker.loadBitmap(R.drawable.logo_sdn, logo, res.getDimensionPixelSize(R.dimen.tile_normal_height));
                    break;
                case ABOUT_CW:
                    tv1.setText(res.getString(R.string.about_cw));
                    tv2.setText(res.getString(R.string.about_cw_text));
                    imageWorker.loadBitmap(R.drawable.bg_cw, bg, res.getDimensionPixelSize(R.dimen.tile_normal_height));
                    imageWorker.loadBitmap(R.drawable.logo_cw, logo, res.getDimensionPixelSize(R.dimen.tile_normal_height));
                    break;
                case ABOUT_MB:
                    tv1.setText(res.getString(R.string.about_mb));
                    tv2.setText(res.getString(R.string.about_mb_text));
                    imageWorker.loadBitmap(R.drawable.bg_mb, bg, res.getDimensionPixelSize(R.dimen.tile_normal_height));
                    imageWorker.loadBitmap(R.drawable.logo_mb, logo, res.getDimensionPixelSize(R.dimen.tile_normal_height));
                    break;
                default:
                    break;
            }

            // The only button is OK, which just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            return builder.setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).create();
        }

    }
}
