/*
 * Fetches FAQ entries through a loader and adds one expandable question-and-answer view per entry
 * to a container, then hides the progress bar. The loader starts in onActivityCreated with a
 * request carrying a two-letter language code and a fixed version. It is destroyed once its result
 * has been handled, so the list is built from a single delivery. Non-success statuses show a toast
 * instead of entries.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.loader.FaqDetailsLoader;
import com.melnozo.mymobilesecurity.model.Faq;
import com.melnozo.mymobilesecurity.model.FaqRequest;
import com.melnozo.mymobilesecurity.model.FaqResponse;
import com.melnozo.mymobilesecurity.views.QuestionAnswerExpandableView;

public class FAQFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<FaqResponse>{

    private ViewGroup faqContainer;
    private View progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The resource id serves as the loader id. onLoadFinished later destroys the loader by
        // this same id.
        getLoaderManager().initLoader(R.id.faq_details_loader, null, this);
    }

    @Override
    public Loader<FaqResponse> onCreateLoader(int i, Bundle bundle) {
        FaqRequest faqRequest = new FaqRequest();
        // Keeps the first two characters of the locale string, so "en_US" becomes "en".
        faqRequest.setLocale(getResources().getConfiguration().locale.toString().substring(0, 2));
        faqRequest.setVersion("3");
        return new FaqDetailsLoader(getActivity(), faqRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fag, null, false);
        faqContainer = (ViewGroup) v.findViewById(R.id.faq_container);
        progressBar = v.findViewById(R.id.progressbar);
        return v;
    }

    @Override
    public void onLoadFinished(Loader<FaqResponse> loader, FaqResponse faqResponse) {

        // The success status and the default-success status are rendered in exactly the same way.
        if (faqResponse.getFaqDetails().getStatus() == FaqResponse.FaqDetails.FAQ_RESPONSE_SUCCESS || faqResponse.getFaqDetails().getStatus() == FaqResponse.FaqDetails.FAQ_RESPONSE_SUCCESS_DEFAULT) {

            for (Faq faq : faqResponse.getFaqDetails().getFaqs()) {
                QuestionAnswerExpandableView questionAnswerExpandableView = new QuestionAnswerExpandableView(getActivity());
                questionAnswerExpandableView.setTitleText(faq.getQuestion());
                // The regex matches a literal backslash followed by n, and each match is replaced
                // with the platform line separator, so escaped newlines in the answer become real
                // line breaks.
                String answerText = faq.getAnswer().replaceAll("\\\\n", System.getProperty("line.separator"));

                questionAnswerExpandableView.setAnswerText(answerText);

                faqContainer.addView(questionAnswerExpandableView);
            }
        } else if (faqResponse.getFaqDetails().getStatus() == FaqResponse.FaqDetails.FAQ_RESPONSE_NO_INTERNET) {
            Toast.makeText(getActivity(), "Internet access is required", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "Faq service is unavailable", Toast.LENGTH_LONG).show();
        }
        // Runs for every status, so the spinner is hidden after a failure as well.
        progressBar.setVisibility(View.GONE);
        // After this, a later initLoader call with the same id creates a new load instead of
        // reusing this one.
        getLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<FaqResponse> loader) {

    }
}
