/*
 * Checks the settings store on a preferences node of its own, which is cleared first and removed
 * at the end. A list under a key stands beside the plain text under that same key. A null value
 * removes a key. A rectangle that cannot be read back yields the default the caller passes.
 */
package com.solvora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Rectangle;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/** The rules of the stored settings that the windows rely on.
 */

public class SettingsTest {
    
    @Test
    void listsStandBesideTextsAndNullRemovesAKey()throws BackingStoreException{
        final Preferences node=Preferences.userRoot().node("settings-test");
        node.clear();
        final Settings prefs=new Settings(node);
        prefs.put("scan-path","/last");
        // Both a text and a list are now stored under "scan-path", and each read still returns its
        // own form, so neither overwrites the other.
        prefs.put("scan-path",List.of("/last","/a|b","/c"),null);
        assertEquals("/last",prefs.get("scan-path",(String)null));
        assertEquals(List.of("/last","/a|b","/c"),prefs.get("scan-path",null,null));
        prefs.put("pipes",List.of("x","y"),"|");
        assertEquals(List.of("x","y"),prefs.get("pipes",null,"|"));
        prefs.put("empty",List.of(),null);
        assertEquals(List.of(),prefs.get("empty",null,null));
        assertNull(prefs.get("missing",null,null));
        
        prefs.put("result-regex-filter.0","x");
        prefs.put("result-regex-filter.0",(String)null);
        assertNull(prefs.get("result-regex-filter.0",(String)null));
        
        final Rectangle bounds=new Rectangle(-3,4,500,600);
        prefs.put("main-window-xywh",bounds);
        assertEquals(bounds,prefs.get("main-window-xywh",new Rectangle()));
        // Three numbers cannot give x, y, width and height, so the read falls back to the default
        // that is passed in.
        prefs.put("broken","1,2,3");
        assertEquals(new Rectangle(1,1,1,1),prefs.get("broken",new Rectangle(1,1,1,1)));
        node.removeNode();
    }
    
}
