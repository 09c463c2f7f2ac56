/*
 * Base for the child fragments shown inside the common dialog. findHost locates a target, parent
 * or activity that implements a given type. attachParameters stores DialogParameters under the
 * same "parameters" key the host dialog reads. onResultCode is a no-op hook the host calls with
 * the clicked button's DialogInterface constant before its callback. onPause hides the soft
 * keyboard. DialogListener is what hosts implement to receive bundles, shadow toggles and
 * selections from these fragments.
 */
package app.commondialogs;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import dialogparams.DialogParameters;

public class DialogFragmentBase extends Fragment {
    public static final String TAG = "a";

    /**
     * Looks for the host of the given class: the target fragment first, then the parent fragments, then the activity.
     */
    public static <T> T findHost(Fragment fragment, Class<T> hostClazz) {
        Fragment targetFragment = fragment.getTargetFragment();
        if(hostClazz.isInstance(targetFragment)) {
            return hostClazz.cast(targetFragment);
        } else {
            for(Fragment parentFragment = fragment.getParentFragment(); parentFragment != null; parentFragment = parentFragment.getParentFragment()) {
                if(hostClazz.isInstance(parentFragment)) {
                    return hostClazz.cast(parentFragment);
                }
            }

            return hostClazz.cast(fragment.getActivity());
        }
    }

    public static void attachParameters(DialogParameters dialogParameters, DialogFragmentBase dialogFragmentBase) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("parameters", dialogParameters);
        dialogFragmentBase.setArguments(arguments);
    }

    protected void onResultCode(int resultCode) {
    }

    protected void hideKeyboard() {
        // Only direct EditText children of the root view are handled; nested fields are not
        // reached.
        InputMethodManager inputMethodManager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null) {
            View view = this.getView();
            if(view != null && view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup)view;

                for(int i = 0; i < group.getChildCount(); ++i) {
                    View child;
                    if((child = group.getChildAt(i)) != null && child instanceof EditText) {
                        inputMethodManager.hideSoftInputFromWindow(child.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        this.hideKeyboard();
    }

    public interface DialogListener {
        void onResultBundle(Bundle bundle);

        void onShadowToggled(boolean shadowVisible);

        void onSelectionChanged(int position, String value);
    }

}
