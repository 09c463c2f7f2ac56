/*
 * Builds an Intent from settings options and fires it when the preference's action runs.
 * setOptions passes each BasicSettingOption to IntentFields.applyOptions, which stores the action,
 * data URI, package, component and target user. executeAction then calls launch, which assembles
 * the Intent from whatever has been stored. If an activity resolves, launch starts it; otherwise
 * it sends the same Intent as a broadcast, as the chosen user when one was set. Stored values
 * persist across setOptions calls, so a later option overwrites an earlier one, and any value
 * never supplied keeps its default (ACTION_VIEW, or null).
 */
package com.norletor.commonsettings.preference;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SMARTContext;
import android.net.Uri;
import android.os.UserHandle;
import android.util.AttributeSet;
import android.util.Log;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.ExtendedOption;

import java.util.List;

public class IntentActionPreference extends ActionPreference implements OptionConsumer {

	private static final String TAG = "IntentActionPref";

    /**
	 * These are the parsed values that get sent to the Intent we send when
	 * launching
	 */
    private IntentFields fields = new IntentFields();

    public IntentActionPreference(final Context ctx) {
		super(ctx);
	}

	public IntentActionPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public IntentActionPreference(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public IntentActionPreference(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected void executeAction() {
        Log.d(TAG, "Intent fields: " + fields);
        fields.launch(getContext());
	}

    /**
	 * Parse the given options.
	 */
    @Override
	public void setOptions(final List<? extends ExtendedOption> options) {
		// A null list leaves every previously stored field unchanged.
		if (options == null) {
			return;
		}

        fields.applyOptions(options);
	}

	@Override
	public Class<? extends ExtendedOption> getOptionClass() {
		// Must stay BasicSettingOption, because applyOptions casts every option to that type.
		return BasicSettingOption.class;
	}

    /**
     * Mutable holder that accumulates option values and is never reset;
     * MultitapIntentActionPreference reuses it for the same launch logic.
     */
    public static class IntentFields{
		/**
		 * The Intent action
		 */
        private String action = Intent.ACTION_VIEW;
		/**
		 * Null means the Intent goes out as the context's own user; only the userId option sets
		 * this.
		 */
		private UserHandle userHandle;
		private Uri dataUri;
		/**
		 * When set, restricts resolution to activities in that package.
		 */
		private String packageName;

		/**
		 * This can be optionally used to control which class will be launched to
		 * handle the Action.
		 */
        private String componentName;

        public void launch(final Context context){
			final Intent i = new Intent(action);

            if (dataUri != null) {
                i.setData(dataUri);
			}

            if (packageName != null) {
                i.setPackage(packageName);
			}
			if (componentName != null) {
                // Expects the flattened "package/class" form, where a class starting with "." is
                // relative to the package.
                i.setComponent(ComponentName.unflattenFromString(componentName));
			}

            Log.d(TAG, "executeAction: " + i);

            // The resolve check decides between an activity start and the broadcast fallback.
            if (i.resolveActivity(context.getPackageManager()) != null) {
                Log.d(TAG, "Resolved activity for intent.");

                // See if we want to launch the intent as a specific user
                if (userHandle != null) {
                    SMARTContext.startActivityAsUser(context, i, userHandle);
				} else {
                    context.startActivity(i);
				}
			} else {
                Log.d(TAG, "No Intent available to handle action.  Sending it as a broadcast.");
                // Edge case but we can always send this as a broadcast as well
                if (userHandle != null) {
                    SMARTContext.sendBroadcastAsUser(context, i, userHandle, null);
				} else {
                    context.sendBroadcast(i);
				}

			}
		}

        /**
         * Options are handled in list order, so a duplicate ID lets the last value win. A
         * non-numeric userId makes parseInt throw NumberFormatException to the caller, and options
         * earlier in the list remain applied.
         */
        public void applyOptions(final List<? extends ExtendedOption> options){
			for (final ExtendedOption option : options) {
                Log.d(TAG, "Checking option: " + option);
                final BasicSettingOption basicOption = (BasicSettingOption) option;

                if (basicOption.getID().equals("action")) {
					action = basicOption.getValue();
                } else if (basicOption.getID().equals("dataUri")) {
                    dataUri = Uri.parse(basicOption.getValue());
                } else if (basicOption.getID().equals("packageName")) {
					packageName = basicOption.getValue();
                } else if (basicOption.getID().equals("componentName")) {
					componentName = basicOption.getValue();
                } else if (basicOption.getID().equals("userId")) {
                    // The number must equal one of the UserHandle constants; for example "-1"
                    // equals USER_ALL and selects SMARTUserHandle.ALL.
                    final int userIdInt = Integer.parseInt(basicOption.getValue());

					switch (userIdInt) {
					case UserHandle.USER_ALL:
						userHandle = SMARTUserHandle.ALL;
						break;
					case UserHandle.USER_CURRENT:
						userHandle = SMARTUserHandle.CURRENT;
						break;
					case UserHandle.USER_CURRENT_OR_SELF:
						userHandle = SMARTUserHandle.CURRENT_OR_SELF;
						break;
					case UserHandle.USER_OWNER:
						userHandle = SMARTUserHandle.OWNER;
						break;
					default:
                            // Any other number, such as 10, is only logged, and userHandle keeps
                            // its previous value.
                            Log.w(TAG, "Invalid user id: " + userIdInt);
						break;
					}
                } else {
                    Log.d(TAG, "Unused option: " + option);
				}

			}
		}

        @Override
        public String toString() {
            // Only the action and data URI are printed, so the debug log in executeAction omits
            // package, component and user.
            return "Action: " + action + ", Data URI: " + dataUri;
        }
	}
}
