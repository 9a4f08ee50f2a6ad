/*
 * Presents the license agreement and the privacy policy as two expandable sections, with agree and
 * cancel buttons whose taps go to the host activity. onCreateView inflates the layout and keeps
 * the container. onActivityCreated then fills the container, which relies on onCreateView having
 * run first. The agreement text comes from a string resource, and the policy is read line by line
 * from a raw resource.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.views.ExpandableView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LicenseAgreementFragment extends BaseFragment{

    private Callback callback;
    private ViewGroup infoContainer;

    /**
     * The agreement is added before the policy, which sets their on-screen order. Each call
     * appends two more views, so it should run once per created view.
     */
    private void addLicenseViews() {
        ExpandableView licenseAgreementView = new ExpandableView(getActivity());
        licenseAgreementView.setTitleText(getString(R.string.license_agreement));
        String legalText = getString(R.string.eula_text);
        licenseAgreementView.setAnswerText(legalText);
        infoContainer.addView(licenseAgreementView);

        ExpandableView privacyPolicyView = new ExpandableView(getActivity());
        privacyPolicyView.setTitleText(getString(R.string.privacy_policy));
        String privacyPolicy = readPrivacyPolicy();
        privacyPolicyView.setAnswerText(privacyPolicy);
        infoContainer.addView(privacyPolicyView);

    }

    /**
     * Each line is followed by the platform line separator, including the last line. If reading
     * throws an IOException, the text read up to that point is returned.
     */
    private String readPrivacyPolicy() {
        InputStream inputStream = getContext().getResources().openRawResource(R.raw.en_privacy_policy_map);
        StringBuilder text = new StringBuilder();
        String line;
        // Try-with-resources closes the reader, and with it the raw resource stream, whether
        // reading succeeds or fails.
        try (BufferedReader buffreader = new BufferedReader(new InputStreamReader(inputStream))) {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append(System.getProperty("line.separator"));

            }
        } catch (IOException e) {

        }
        return text.toString();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // infoContainer has been set by onCreateView at this point.
        addLicenseViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callback) {
            this.callback = (Callback) activity;
        } else {
            throw new RuntimeException(activity.getString(R.string.call_back_must_implement, activity.getLocalClassName(), Callback.class.getName()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_license_agreement, null, false);
        Button cancel = (Button) v.findViewById(R.id.btn_cancel_license);
        Button agree = (Button) v.findViewById(R.id.btn_agree_license);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAgreeButtonClick();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancelButtonClick();
            }
        });
        // Kept as a field so addLicenseViews can fill the container after the view is created.
        infoContainer = (ViewGroup) v.findViewById(R.id.info_container);
        return v;
    }

    public static interface Callback {
        void onAgreeButtonClick();

        void onCancelButtonClick();
    }
}
