/*
 * Shows one image in a fragment, loaded without a placeholder from a URI passed in the fragment
 * arguments. The inflated view is kept in a field, so later onCreateView calls reuse it instead of
 * inflating again.
 */
package com.belbenex.xenhan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belbenex.xenhan.R;
import com.belbenex.xenhan.util.Utils;

public class HelpImageFragment extends Fragment {

        private View view;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            if ( view == null ) {
                view = inflater.inflate(R.layout.fragment_help_image, container, false);
            }

            ImageView imageView = (ImageView)view.findViewById(R.id.imageView);


            setImageView(imageView);
            return view;
        }

        private void setImageView(ImageView imageView) {

            // Arguments must be set before the fragment is shown. A missing key yields an empty
            // string, which leaves the layout's image untouched.
            String imageUri = this.getArguments().getString( "com.belbenex.xenhan.key.image.uri", "");

            if ( ! imageUri.isEmpty() ) {
                Utils.loadImageViewNoPlaceHolder(imageUri, imageView);
            }
        }
}
