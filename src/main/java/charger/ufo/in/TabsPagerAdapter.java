/*
 * Gives each tab a Restaurant fragment that carries its tab index as the "position" argument, and
 * records each fragment it creates in the shared singleton. Tab titles come from the singleton's
 * category list, which must already hold at least tabCount entries.
 */
package charger.ufo.in;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import charger.ufo.in.fragment.Restaurant;

class TabsPagerAdapter extends FragmentPagerAdapter {
    private int tabCount;

    TabsPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);

        this.tabCount=tabCount;




    }

    @Override
    public Fragment getItem(int index) {
        Singleton singleton= Singleton.getInstance();
        Restaurant restaurant = new Restaurant();
        Log.d("position", String.valueOf(index));
        Bundle args = new Bundle();
        args.putInt("position", index);

        restaurant.setArguments(args);
        // getItem runs only when the pager has no fragment for that index, so the list grows once
        // per fragment created.
        singleton.array_fragment.add(restaurant);
        return restaurant;
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Singleton singleton = Singleton.getInstance();
       // Throws if the category list is unassigned or has fewer entries than there are tabs.
       return singleton.allCategoryarraylist.get(position).getCat_name();

    }

}
