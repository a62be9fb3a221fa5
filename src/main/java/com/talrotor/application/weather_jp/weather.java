/*
 * Hosts three embedded activities as tabs: the weather list, the city browser and the settings
 * page. Because they run as children, those activities skip their own title bars. Each tab
 * indicator is an ImageView whose width is set in density-independent units converted to pixels.
 */
package com.talrotor.application.weather_jp;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class weather extends TabActivity {
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels per dp. Multiplying a dp width by it and truncating gives pixels, for example 235
        // × 1.5 = 352.5, so 352 px.
        float fDensity = dm.density;
        
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(
            (int)(235*fDensity),        
            LinearLayout.LayoutParams.WRAP_CONTENT
            );
        
        // The wide tab, 235 dp, opens the weather list.
        ImageView tab_left = new ImageView(this);
        tab_left.setLayoutParams(tabLp);
        tab_left.setImageResource(R.drawable.tab_left);   
        tab_left.setBackgroundResource(R.drawable.tab_bg);
        
        
        LinearLayout.LayoutParams divideLp = new LinearLayout.LayoutParams(
                (int)(45*fDensity),        
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
        // The 45 dp tab opens the city browser.
        ImageView tab_add = new ImageView(this);
        tab_add.setLayoutParams(divideLp);
        tab_add.setImageResource(R.drawable.tab_add);
        tab_add.setBackgroundResource(R.drawable.tab_bg);
        
        LinearLayout.LayoutParams tabLp1 = new LinearLayout.LayoutParams(
                (int)(40*fDensity),        
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
        // The 40 dp tab opens the settings.
        ImageView tab_more = new ImageView(this);
        tab_more.setLayoutParams(tabLp1);
        tab_more.setImageResource(R.drawable.tab_more);
        tab_more.setBackgroundResource(R.drawable.tab_bg);
        
        tabHost.addTab(tabHost.newTabSpec("tab1")
                .setIndicator(tab_left)
                .setContent(new Intent(this, weatherlistController.class)));
        tabHost.addTab(tabHost.newTabSpec("tab2")
                .setIndicator(tab_add)
                .setContent(new Intent(this, citylistController.class)));
        tabHost.addTab(tabHost.newTabSpec("tab3")
                .setIndicator(tab_more)
                .setContent(new Intent(this, moreController.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
    }
}
