/*
 * Shows the fixed about-us layout and retitles the hosting activity "About us" each time the view
 * is created; getActivity() is non-null here because onCreateView runs only while the fragment is
 * attached.
 */
package com.pelrevan.tasm2m.wind.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrevan.tasm2m.wind.R;

public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("About us");
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }
}
