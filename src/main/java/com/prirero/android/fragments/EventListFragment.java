/*
 * Shows a list whose header holds the account email and whose rows are the app's invitations, one
 * per event id. The rows are read off the main thread through a static, synchronized cache that
 * every instance shares. A "new_account" argument empties that cache first, so the new account's
 * invitations are read afresh. Tapping a row passes its activation code to activate, which picks
 * one of two AsApp paths by whether the cached me document knows that code.
 */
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
import com.prirero.android.appscripts.core.context.AsAppInvitations;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDoc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The list of the account's events and invitations (tag "events"). Argument "new_account": the
 * email just signed in.
 */
public class EventListFragment extends Fragment {

    /**
     * Shared by every instance and kept across screens. Null means the invitations have not been
     * read yet, and clearCache sets it back to null.
     */
    private static List<Invitation> cachedEvents;

    private ListView listView;
    private TextView accountView;

    public static void clearCache() {
        cachedEvents = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        accountView = new TextView(inflater.getContext());
        // Passing false makes the header not selectable, so taps on it never reach the item
        // listener, which casts each clicked item to Invitation.
        listView.addHeaderView(accountView, null, false);
        listView.setOnItemClickListener((parent, view, position, id) ->
                activate(((Invitation) parent.getItemAtPosition(position)).actcode));
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String newAccount = getArguments() == null ? null : getArguments().getString("new_account");
        if (newAccount != null) {
            clearCache();
        }
        // getEvents may read invitations, so it runs on the io scheduler. The views are touched
        // only in the callback, on the main thread, and a failure is only logged.
        Single.fromCallable(EventListFragment::getEvents).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(events -> {
            accountView.setText(newAccount != null ? newAccount : MeDoc.getCachedMeDocument().getAccountEmail());
            listView.setAdapter(new ArrayAdapter<Invitation>(view.getContext(), android.R.layout.simple_list_item_1, events) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    Invitation event = getItem(position);
                    // A row with a code shows the eid and then the code in brackets, e.g. eid "e1"
                    // with actcode "x9" shows "e1 (x9)"; without a code it shows only the eid.
                    row.setText(event.actcode != null ? event.eid + " (" + event.actcode + ")" : event.eid);
                    return row;
                }
            });
        }, Timber::w);
    }

    /**
     * The rows, cached: the app's invitations (the installed events, then the signed-in account's), one per event.
     */
    private static synchronized List<Invitation> getEvents() throws Exception {
        if (cachedEvents == null) {
            // putIfAbsent keeps the first invitation seen for each eid, and the LinkedHashMap
            // keeps the order in which each eid first appears.
            Map<String, Invitation> byEvent = new LinkedHashMap<>();
            for (Invitation invitation : new AsAppInvitations().getAppInvitations()) {
                byEvent.putIfAbsent(invitation.eid, invitation);
            }
            cachedEvents = new ArrayList<>(byEvent.values());
        }
        return cachedEvents;
    }

    /**
     * Opens an installed event; an invitation's code is activated after its legal requirements.
     */
    private static void activate(String actcode) {
        if (MeDoc.getCachedMeDocument().getEvent(actcode) != null) {
            AsApp.activate(actcode);
        } else {
            new AsApp().activateEvent(actcode);
        }
    }
}
