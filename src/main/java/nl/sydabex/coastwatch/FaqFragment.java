/*
 * Lists the stored FAQ entries as tiles, each of which expands or collapses its answer when
 * tapped. onCreateView loads the two typefaces before building the tiles, since every tile and its
 * click handler use them. Entries appear in the order DataAccessObject returns them.
 */
package nl.sydabex.coastwatch;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import nl.sydabex.coastwatch.database.DataAccessObject;
import nl.sydabex.coastwatch.model.FaqModel;
import nl.sydabex.coastwatch.util.TypefaceLoader;

public class FaqFragment extends Fragment {

    private LinearLayout mContainer;

    /**
     * Light marks a collapsed question and medium an expanded one.
     */
    private Typeface mTfLight, mTfMedium;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_tile, container, false);

        mContainer = (LinearLayout) rootView.findViewById(R.id.container);

        mTfLight = TypefaceLoader.get(getActivity().getApplicationContext(), TypefaceLoader.LIGHT);
        mTfMedium = TypefaceLoader.get(getActivity().getApplicationContext(), TypefaceLoader.MEDIUM);

        initFaqTiles();

        return rootView;
    }

    /**
     * Inflates one tile per FAQ entry into mContainer; an empty list leaves the container empty.
     */
    private void initFaqTiles() {
        DataAccessObject dao = new DataAccessObject(getActivity().getApplicationContext());

        List<FaqModel> faqList = dao.getFaqList();

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        for (FaqModel faqModel : faqList) {
            View v = inflater.inflate(R.layout.tile_faq, mContainer, false);

            TextView text1 = (TextView) v.findViewById(R.id.text1);
            text1.setText(faqModel.question);
            text1.setTypeface(mTfLight);

            TextView text2 = (TextView) v.findViewById(R.id.text2);
            text2.setTypeface(mTfLight);
            // Answers are HTML, and LinkMovementMethod makes the links inside them tappable.
            text2.setText(Html.fromHtml(faqModel.answer));
            text2.setMovementMethod(LinkMovementMethod.getInstance());

            v.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here v is the tapped tile itself, so its own text views are found.
                        TextView text1 = (TextView) v.findViewById(R.id.text1);
                        TextView text2 = (TextView) v.findViewById(R.id.text2);

                        Resources res = getResources();

                        // Toggles on the answer's current visibility. A hidden answer is shown
                        // with the contract icon and medium question text. A shown answer is
                        // hidden with the expand icon and light text.
                        if (text2.getVisibility() == View.GONE) {
                            text1.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_contract), null);
                            text1.setTypeface(mTfMedium);
                            text2.setVisibility(View.VISIBLE);
                        }
                        else {
                            text1.setCompoundDrawablesWithIntrinsicBounds(null, null, res.getDrawable(R.drawable.ic_expand), null);
                            text1.setTypeface(mTfLight);
                            text2.setVisibility(View.GONE);
                        }
                    }
                }
            );
            mContainer.addView(v);
        }
    }

}
