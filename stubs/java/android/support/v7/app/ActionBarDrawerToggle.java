// Stand-in for the Android support library's android.support.v7.app.ActionBarDrawerToggle (not
// served). The real toggle describes and animates the navigation button of the Toolbar it is given,
// else of the activity's ActionBar. The app gives it no Toolbar and its theme has no ActionBar, so
// there is no button for the stand-in to keep in step with the drawer.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
    }

    public void syncState() {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }
}
