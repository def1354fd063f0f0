package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirero.android.appscripts.core.context.AsApp;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

/**
 * The list of the account's events and invitations (tag "events"). Argument "new_account": the
 * email just signed in.
 */
public class EventListFragment extends Fragment {

    private static List<PrireRoEvent> cachedEvents;

    private ListView listView;
    private TextView accountView;

    public static void clearCache() {
        cachedEvents = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        accountView = new TextView(inflater.getContext());
        listView.addHeaderView(accountView, null, false);
        listView.setOnItemClickListener((parent, view, position, id) ->
                AsApp.activate(((PrireRoEvent) parent.getItemAtPosition(position)).getActcode()));
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String newAccount = getArguments() == null ? null : getArguments().getString("new_account");
        if (newAccount != null) {
            clearCache();
        }
        MeDoc.get().observeOn(AndroidSchedulers.mainThread()).subscribe(meDoc -> {
            if (cachedEvents == null) {
                cachedEvents = new ArrayList<>(meDoc.getEvents().values());
            }
            accountView.setText(newAccount != null ? newAccount : meDoc.getAccountEmail());
            listView.setAdapter(new ArrayAdapter<PrireRoEvent>(view.getContext(), android.R.layout.simple_list_item_1, cachedEvents) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    PrireRoEvent event = getItem(position);
                    row.setText(event.getActcode() != null ? event.getEventId() + " (" + event.getActcode() + ")" : event.getEventId());
                    return row;
                }
            });
        }, Timber::w);
    }
}
