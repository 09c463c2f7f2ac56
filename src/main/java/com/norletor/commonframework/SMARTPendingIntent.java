/*
 * Describes a deferred broadcast, activity start or service start, made up of a type, a request
 * code, an Intent, an optional receiver permission and an optional user. Instances are built by
 * the static factories or restored from JSON or a Parcel, and are later fired by send, which may
 * add the response code as an extra. The JSON form omits a zero type and a zero request code, and
 * stores the Intent as a URI string and the user as its hash code; the JSON constructor reads
 * these back with matching defaults.
 */
package com.norletor.commonframework;

import android.content.Context;
import android.content.Intent;
import android.content.SMARTContext;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.UserHandle;
import android.util.Log;

import java.net.URISyntaxException;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class SMARTPendingIntent implements Parcelable {
    private static final String TAG = "SMARTPendingIntent";

    private static final String JSON_TYPE = "type";
    private static final String JSON_REQUEST_CODE = "request_code";
    private static final String JSON_INTENT = "intent";
    private static final String JSON_RECEIVER_PERMISSION = "receiver_permission";
    private static final String JSON_USER_ID = "user_id";

    public static final String EXTRA_RESPONSE_CODE = "responseCode";

    /**
     * Type codes are stored in JSON and parcels, so their values must stay fixed; because 0 is the
     * broadcast type, toJsonObject can omit it and the JSON constructor can default to it.
     */
    private static final int TYPE_SEND_BROADCAST  =  0;
    private static final int TYPE_START_ACTIVITY  =  1;
    private static final int TYPE_START_SERVICE   =  2;

    private final int mType;
    private final int mRequestCode;
    private final Intent mIntent;
    private final String mReceiverPermission;
    private final UserHandle mUser;

    private SMARTPendingIntent(int type, int requestCode, Intent intent, String receiverPermission, UserHandle user) {
        mType = type;
        mRequestCode = requestCode;
        mIntent = intent;
        mReceiverPermission = receiverPermission;
        mUser = user;
    }

    private Intent buildSendIntent(int responseCode) {
        // A zero response code sends the stored Intent itself; any other value, such as 5, is put
        // on a copy as responseCode=5, so the stored Intent stays unchanged.
        if (responseCode == 0)
            return mIntent;

        Intent newIntent = new Intent(mIntent);
        newIntent.putExtra(EXTRA_RESPONSE_CODE, responseCode);
        return newIntent;
    }

    private static UserHandle createUserHandle(int userId) {
        // Only the all-users and owner ids map to handles; any other id gives null, so send then
        // uses the plain Context calls.
        switch (userId) {
            case UserHandle.USER_ALL:   return SMARTUserHandle.ALL;
            case UserHandle.USER_OWNER: return SMARTUserHandle.OWNER;
        }

        return null;
    }

    public static SMARTPendingIntent fromJsonObject(JSONObject json) throws JSONException {
        return new SMARTPendingIntent(json);
    }

    public static SMARTPendingIntent getActivity(int requestCode, Intent intent) {
        return new SMARTPendingIntent(TYPE_START_ACTIVITY, requestCode, intent, null, null);
    }

    public static SMARTPendingIntent getActivityAsUser(int requestCode, Intent intent, UserHandle user) {
        return new SMARTPendingIntent(TYPE_START_ACTIVITY, requestCode, intent, null, user);
    }

    public static SMARTPendingIntent getBroadcast(int requestCode, Intent intent)
    {
        return getBroadcast(requestCode, intent, null);
    }

    public static SMARTPendingIntent getBroadcast(int requestCode, Intent intent, String receiverPermission)
    {
        return new SMARTPendingIntent(TYPE_SEND_BROADCAST, requestCode, intent, receiverPermission, null);
    }

    public static SMARTPendingIntent getBroadcastAsUser(int requestCode, Intent intent, UserHandle user)
    {
        return getBroadcastAsUser(requestCode, intent, user, null);
    }

    public static SMARTPendingIntent getBroadcastAsUser(int requestCode, Intent intent, UserHandle user, String receiverPermission)
    {
        return new SMARTPendingIntent(TYPE_SEND_BROADCAST, requestCode, intent, receiverPermission, user);
    }

    public static SMARTPendingIntent getService(int requestCode, Intent intent)
    {
        return new SMARTPendingIntent(TYPE_START_SERVICE, requestCode, intent, null, null);
    }

    public static SMARTPendingIntent getServiceAsUser(int requestCode, Intent intent, UserHandle user)
    {
        return new SMARTPendingIntent(TYPE_START_SERVICE, requestCode, intent, null, user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof SMARTPendingIntent)) return false;

        SMARTPendingIntent pendingIntent = (SMARTPendingIntent) o;
        // Compares the Intent with filterEquals, which ignores extras, and leaves out the receiver
        // permission, so two instances that differ only in those are equal.
        return mType == pendingIntent.mType &&
               mRequestCode == pendingIntent.mRequestCode &&
                mIntent.filterEquals(pendingIntent.mIntent) && Objects.equals(mUser, pendingIntent.mUser);
    }

    @Override
    public int hashCode() {
        // Uses filterHashCode to stay consistent with the filterEquals check in equals.
        return Objects.hash(mType, mRequestCode, mIntent.filterHashCode(), mUser);
    }

    public void send(Context context, int responseCode) {
        Intent intent = buildSendIntent(responseCode);
        switch (mType) {
            case TYPE_START_ACTIVITY:
                if (mUser != null)
                     SMARTContext.startActivityAsUser(context, intent, mUser);
                else
                    context.startActivity(intent);
                break;
            case TYPE_SEND_BROADCAST:
                if (mUser != null)
                    SMARTContext.sendBroadcastAsUser(context, intent, mUser, mReceiverPermission);
                else
                    context.sendBroadcast(intent, mReceiverPermission);
                break;
            case TYPE_START_SERVICE:
                if (mUser != null)
                    SMARTContext.startServiceAsUser(context, intent, mUser);
                else
                    context.startService(intent);
                break;
            // Reached only for a type read from JSON or a parcel outside 0 to 2; nothing is sent.
            default:
                Log.e(TAG, "Invalid type: " + mType);
                break;
        }
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();

        if (mType != 0)
            json.put(JSON_TYPE, mType);

        if (mRequestCode != 0)
            json.put(JSON_REQUEST_CODE, mRequestCode);

        // The Intent is always written, as a URI string from toUri(0), which the JSON constructor
        // parses back with parseUri.
        json.put(JSON_INTENT, mIntent.toUri(0));

        if (mReceiverPermission != null)
            json.put(JSON_RECEIVER_PERMISSION, mReceiverPermission);

        // Stores the handle's hashCode as the user id; on reading, createUserHandle turns it back
        // into a handle only when it equals USER_ALL or USER_OWNER.
        if (mUser != null)
            json.put(JSON_USER_ID, mUser.hashCode());

        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor, which reads type, request code,
        // Intent, permission and user in this order.
        dest.writeInt(mType);
        dest.writeInt(mRequestCode);

        dest.writeParcelable(mIntent, flags);
        dest.writeString(mReceiverPermission);
        dest.writeParcelable(mUser, flags);
    }

    private SMARTPendingIntent(JSONObject json) throws JSONException {
        mType = json.optInt(JSON_TYPE, TYPE_SEND_BROADCAST);
        mRequestCode = json.optInt(JSON_REQUEST_CODE, 0);

        // The intent key is required: getString throws JSONException when it is absent, and an
        // unparsable URI is rethrown as JSONException too.
        String uri = json.getString(JSON_INTENT);
        try {
            mIntent = Intent.parseUri(uri, 0);
        } catch (URISyntaxException err) {
            throw new JSONException(TAG + ": invalid intent uri: " + uri);
        }

        // optString with a null fallback keeps a missing permission null.
        mReceiverPermission = json.optString(JSON_RECEIVER_PERMISSION, null);

        UserHandle user = null;
        if (json.has(JSON_USER_ID)) {
            user = createUserHandle(json.getInt(JSON_USER_ID));
        }

        mUser = user;
    }

    protected SMARTPendingIntent(Parcel in) {
        mType = in.readInt();
        mRequestCode = in.readInt();
        Intent intent = in.readParcelable(Intent.class.getClassLoader());
        // A null Intent is rejected here because equals, hashCode and send all dereference it.
        if (intent == null)
            throw new RuntimeException(TAG + ": intent in parcel is null");
        mIntent = intent;
        mReceiverPermission = in.readString();
        mUser = in.readParcelable(UserHandle.class.getClassLoader());
    }

    public static final Creator<SMARTPendingIntent> CREATOR =
            new Creator<SMARTPendingIntent>() {
        @Override
        public SMARTPendingIntent createFromParcel(Parcel in) {
            return new SMARTPendingIntent(in);
        }

        @Override
        public SMARTPendingIntent[] newArray(int size) {
            return new SMARTPendingIntent[size];
        }
    };
}
