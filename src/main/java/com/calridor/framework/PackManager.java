/*
 * Marks every owned pack that has no stored setting yet as disabled, in a private preferences file
 * keyed by pack id, through one shared instance.
 */
package com.calridor.framework;

import android.content.Context;
import android.content.SharedPreferences;

import packs.Pack;
import packs.PackList;

import java.util.List;

public class PackManager {
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    static PackManager instance = null;
    static String prefName = "PackManagerPref";


    public static PackManager getInstance()
    {
        if(instance == null){
            instance = new PackManager();
        }
        return instance;
    }



    public void initPackDefaults(Context context, List<PackList> allPacksGroup){
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i =0; i<allPacksGroup.size();i++){
            PackList packlist = allPacksGroup.get(i);
            for (int j=0; j<packlist.size();j++){
                Pack pack = packlist.get(j);
                // Only owned packs get an entry. A pack that already has a stored value keeps it,
                // so running this again never turns a pack the user enabled back off.
                if(pack.isOwned()){
                    // pack registration
                    if (!prefs.contains(pack.getPackId())){
                        // default new packs in disabled state
                        editor.putBoolean(pack.getPackId(), false);
                    }
                }
            }
        }

        // One apply writes all new entries together in the background. If no new owned pack was
        // found, nothing changes.
        editor.apply();

    }


}
