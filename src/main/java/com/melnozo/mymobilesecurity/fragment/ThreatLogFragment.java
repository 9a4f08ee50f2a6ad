/*
 * Shows the logged threats in a list. onCreateView wires the list to an empty-state text, and
 * onResume attaches a fresh ThreatLogsAdaptor, which loads the logs when it is built.
 */
package com.melnozo.mymobilesecurity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melnozo.mymobilesecurity.R;
import com.melnozo.mymobilesecurity.adaptor.ThreatLogsAdaptor;

/**
 * Lists the threats the antivirus controller has logged and shows a fixed message in place of the
 * list when there are none.
 */
public class ThreatLogFragment extends BaseFragment {

    // **************************************************************
    // ************************ Member variables ********************
    // **************************************************************

    public ListView logsListView;

    // **************************************************************
    // ************************ Life cycle ******************************
    // **************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent; the fragment manager adds the returned view to the container.
        View rootView = inflater.inflate(R.layout.fragment_logs_list, null,
                false);

        // Kept as a field because onResume sets its adapter, so onCreateView must run first.
        logsListView = (ListView) rootView
                .findViewById(R.id.logs_list_view);

        TextView emptyView = (TextView) rootView
                .findViewById(R.id.no_log_state);
        // The shared logs list layout gets its threat-specific empty message here.
        emptyView.setText(getString(R.string.log_no_threats));

        // With zero rows the list hides itself and shows this text instead, and it switches back
        // once the adapter has rows.
        logsListView.setEmptyView(emptyView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is built on every resume, so threats found while the fragment was hidden
        // show up.
        logsListView.setAdapter(new ThreatLogsAdaptor(
                getActivity()));

    }
}
