package com.prirero.android.fragments;

/**
 * A web nav whose page shows virtual-reality content.
 */
public class VrNavFragment extends WebViewNavFragment {
}
