/*
 * Builds an intent for HiAppActivity_ and starts it for a result from a support fragment, a
 * platform fragment or a plain context. Each constructor sets at most one of the two fragment
 * fields. startForResult checks them in the order support fragment, platform fragment, context, so
 * at most one of them is used. The intent and lastOptions come from the ActivityIntentBuilder
 * base.
 */
package com.baidu.hi.webapp.core.webview.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;

public class HiAppActivityIntentBuilder
        extends ActivityIntentBuilder<HiAppActivityIntentBuilder> {

    private android.app.Fragment fragment;
    private android.support.v4.app.Fragment supportFragment;

    public HiAppActivityIntentBuilder(android.app.Fragment fragment) {
        // The context handed to the base is the fragment's host activity as returned at
        // construction time.
        super(fragment.getActivity(), HiAppActivity_.class);
        this.fragment = fragment;
    }

    public HiAppActivityIntentBuilder(Context context) {
        super(context, HiAppActivity_.class);
    }

    public HiAppActivityIntentBuilder(android.support.v4.app.Fragment supportFragment) {
        super(supportFragment.getActivity(), HiAppActivity_.class);
        this.supportFragment = supportFragment;
    }

    public PostActivityStarter startForResult(int requestCode) {
        // A support fragment takes precedence, so the result goes back to that fragment;
        // lastOptions are not passed on this path.
        if (supportFragment != null) {
            supportFragment.startActivityForResult(intent, requestCode);
        } else {
            if (fragment!= null) {
                // The overload that takes options needs API 16 (Jelly Bean); on older devices
                // lastOptions are dropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else {
                // With an Activity context, ActivityCompat chooses the call for the running API
                // level, and the result returns to that activity.
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an Activity starts the intent with startActivity, so
                    // requestCode is unused here; options are passed only on API 16 and up.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        context.startActivity(intent, lastOptions);
                    } else {
                        context.startActivity(intent);
                    }
                }
            }
        }
        // In every branch the returned starter wraps the context, including when a fragment
        // started the activity.
        return new PostActivityStarter(context);
    }

}
