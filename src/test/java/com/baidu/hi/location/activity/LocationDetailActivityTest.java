/*
 * Starts LocationDetailActivity with the place extras a location message carries and reads its
 * views. With Robolectric's empty package manager no app answers a geo intent, so the open button
 * is hidden. The second test registers one map app for the geo intent built from the same
 * coordinates. Tapping open then shows a chooser dialog whose first row is that app, and picking
 * it starts a directions URI built from the extras. findList walks the dialog's view tree to reach
 * the chooser's list.
 */
package com.baidu.hi.location.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.baiduhilocationlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A location received in a message is shown with its name and address; with no map app
 * installed to open it in, the open button is hidden, and with one it routes there.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailActivityTest {

    @Test
    public void showsTheMessagePlaceAndHidesOpenWithNoMapApp() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDetailActivity.class);
        // The extras are read under the keys "name", "address", "latitude" and "longitude".
        intent.putExtra("name", "People's Square");
        intent.putExtra("address", "120 Renmin Avenue");
        intent.putExtra("latitude", 31.2304);
        intent.putExtra("longitude", 121.4737);
        // setup runs the activity through create, start and resume, so its views are filled in
        // before the checks.
        Activity screen = Robolectric.buildActivity(LocationDetailActivity.class, intent).setup().get();

        assertEquals("People's Square", ((TextView) screen.findViewById(R.id.lib_tv_detail_name)).getText().toString());
        assertEquals("120 Renmin Avenue", ((TextView) screen.findViewById(R.id.lib_tv_detail_addr)).getText().toString());
        // The open button is GONE because nothing resolves a geo view intent in the bare test
        // package manager.
        assertEquals(View.GONE, screen.findViewById(R.id.lib_bt_send).getVisibility());
    }

    @Test
    public void openInBaiduMapRoutesToTheMessagePlaceNamedByItsAddress() {
        // A resolve info with only a package and activity name is enough for the package manager
        // shadow to report one match.
        ActivityInfo baiduMap = new ActivityInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        baiduMap.name = "com.baidu.BaiduMap.Main";
        ResolveInfo resolved = new ResolveInfo();
        resolved.activityInfo = baiduMap;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("geo:31.2304,121.4737")), resolved);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDetailActivity.class);
        // No "name" extra is given, so the place is named by its address in the resulting URI.
        intent.putExtra("address", "120 Renmin Avenue");
        intent.putExtra("latitude", 31.2304);
        intent.putExtra("longitude", 121.4737);
        Activity screen = Robolectric.buildActivity(LocationDetailActivity.class, intent).setup().get();

        View open = screen.findViewById(R.id.lib_bt_send);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        // The chooser is the latest dialog shown; its list is found by searching its decor view.
        ListView apps = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(screen.getString(R.string.location_app_baidu), apps.getItemAtPosition(0));
        // A null view is enough here; performItemClick only needs the position.
        apps.performItemClick(null, 0, 0);

        // The destination takes latlng from the latitude and longitude extras and its name from
        // the address, and the route mode is driving.
        assertEquals("baidumap://map/direction?src=ExampleCorp|ChatHub"
                        + "&destination=latlng:31.2304,121.4737|name:120 Renmin Avenue&mode=driving",
                shadowOf(screen).getNextStartedActivity().getData().toString());
    }

    /**
     * Depth-first search that returns the first ListView met, or null if the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
