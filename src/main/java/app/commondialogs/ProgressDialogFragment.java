/*
 * Shows an indeterminate progress spinner dialog; newInstance attaches the parameters, and
 * onViewCreated tints the spinner after the layout is inflated.
 */
package app.commondialogs;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norletor.board.commonui.R;

import dialogparams.DialogParameters;

public class ProgressDialogFragment extends DialogFragmentBase {

    public static ProgressDialogFragment newInstance(DialogParameters parameters) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        DialogFragmentBase.attachParameters(parameters, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.commondialogs_progress_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressBar progressBar = view.findViewById(R.id.commonddialogs_progress_bar);
        // mutate() gives this bar its own drawable state, so the colour filter does not change
        // other bars sharing the same drawable; SRC_IN keeps the spinner's shape and replaces its
        // colour.
        progressBar.getIndeterminateDrawable().mutate().setColorFilter(getResources().getColor(R.color.commondialogs_water_blue_color), PorterDuff.Mode.SRC_IN);
    }

}
