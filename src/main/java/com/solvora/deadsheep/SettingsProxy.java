package com.solvora.deadsheep;

import com.solvora.Settings;

import java.util.prefs.Preferences;

/** Hands out the one {@link Settings} of the program.
 */

public class SettingsProxy {
    
    public static synchronized Settings getInstance(){
        if(instance==null){
            instance=new Settings(Preferences.userRoot().node("com/solvora/deadsheep"));
        }
        return instance;
    }
    
    private static Settings instance;
    
}
