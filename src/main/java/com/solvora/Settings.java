package com.solvora;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

/** The program's stored preferences, kept between runs in one
 * {@link Preferences} node.
 */

public class Settings {
    
    public Settings(final Preferences node){
        this.node=node;
    }
    
    public boolean get(final String key,final boolean def){
        return node.getBoolean(key,def);
    }
    
    public int get(final String key,final int def){
        return node.getInt(key,def);
    }
    
    /** Answers <code>def</code>, which may be null, for a key that is not there.
     */
    public String get(final String key,final String def){
        return node.get(key,def);
    }
    
    /** Bounds are stored as "x,y,width,height"; anything else gives <code>def</code>.
     */
    public Rectangle get(final String key,final Rectangle def){
        final String text=node.get(key,null);
        if(text!=null){
            final String[] xywh=text.split(",");
            if(xywh.length==4){
                try{
                    return new Rectangle(Integer.parseInt(xywh[0]),Integer.parseInt(xywh[1]),
                                         Integer.parseInt(xywh[2]),Integer.parseInt(xywh[3]));
                }catch(final NumberFormatException x){
                    // fall through to the default
                }
            }
        }
        return def;
    }
    
    /** Reads a list stored by {@link #put(String, List, String)}.
     * @param separator what stands between the items, null for a line break
     */
    public List<String> get(final String key,final List<String> def,final String separator){
        final String text=node.get(key+LIST_SUFFIX,null);
        if(text==null)return def;
        // An empty list is stored as an empty text, which would otherwise read as one empty item.
        if(text.isEmpty())return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(text.split(Pattern.quote(separator(separator)),-1)));
    }
    
    public void put(final String key,final boolean value){
        node.putBoolean(key,value);
    }
    
    public void put(final String key,final int value){
        node.putInt(key,value);
    }
    
    /** A null value removes the key.
     */
    public void put(final String key,final String value){
        if(value==null){
            node.remove(key);
        }else{
            node.put(key,value);
        }
    }
    
    public void put(final String key,final Rectangle value){
        node.put(key,value.x+","+value.y+","+value.width+","+value.height);
    }
    
    /** Stores a list beside, not under, the key itself, so that a text stored under the same key
     * stays as it is.
     * @param separator what stands between the items, null for a line break
     */
    public void put(final String key,final List<String> items,final String separator){
        node.put(key+LIST_SUFFIX,String.join(separator(separator),items));
    }
    
    private static String separator(final String separator){
        return separator==null?"\n":separator;
    }
    
    private final Preferences node;
    
    private static final String LIST_SUFFIX=".list";
    
}
