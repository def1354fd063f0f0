package com.prirero.android.fragments;

import android.support.v4.app.Fragment;

/**
 * The form of a third-party or public login. Arguments: "index", "form", "endpoint", "title" and
 * "extra_privacy_bundle" (the page's legal requirements).
 */
public class ActivationFormTplFragment extends Fragment {
}
