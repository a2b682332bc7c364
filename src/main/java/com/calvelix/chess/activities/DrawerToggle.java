/*
 * Links the navigation drawer's open and close events to MainActivity. Opening sets
 * drawerInitialized and switches the action bar to the server name, with standard navigation and
 * no custom view. Closing clears the flag and lets the activity rebuild the bar.
 */
package com.calvelix.chess.activities;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
    final MainActivity activity;

    /**
     * The plain Activity goes to the base toggle, while mainActivity is the object whose fields
     * and action bar the callbacks change.
     */
    DrawerToggle(MainActivity mainActivity, Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = mainActivity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The flag is cleared before refreshActionBar runs, so the refresh already sees the drawer
        // as closed.
        this.activity.drawerInitialized = false;
        this.activity.refreshActionBar();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        this.activity.drawerInitialized = true;
        // Opening stores the action bar's current title in title; closing calls refreshActionBar
        // instead.
        this.activity.title = this.activity.getSupportActionBar().getTitle();
        this.activity.getSupportActionBar().setTitle(this.activity.getServerName());
        // Mode 0 is the action bar's standard navigation mode, which hides any list or tab
        // navigation while the drawer is open.
        this.activity.getSupportActionBar().setNavigationMode(0);
        this.activity.getSupportActionBar().setDisplayShowCustomEnabled(false);
        // Invalidating the options menu makes it rebuild for the new drawer state.
        ActivityCompat.invalidateOptionsMenu(this.activity);
    }
}
