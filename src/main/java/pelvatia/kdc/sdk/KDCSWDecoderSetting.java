/*
 * Collects software-decoder options in a string-keyed map, which package code reads through
 * getSettings. Scalar setters overwrite the previous value. The enable and disable symbology
 * setters append to lists instead and keep duplicates. The getters return false or null when a key
 * was never set. Because the class is Serializable, every stored value must be serializable too;
 * all the types stored here are: Boolean, Integer, String, byte[], int[], ArrayList and an enum.
 */
package pelvatia.kdc.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KDCSWDecoderSetting implements Serializable {
    /**
     * The key strings used in settings; getAllKey returns all fifteen of them.
     */
    static class Key {
        static final String ENABLE_FLASH_ON_DECODE = "ENABLE_FLASH_ON_DECODE";
        static final String ENABLE_SOUND = "ENABLE_SOUND";
        static final String ENABLE_AIMER = "ENABLE_AIMER";
        static final String AIMER_COLOR = "AIMER_COLOR";
        static final String OVERLAY_TEXT = "OVERLAY_TEXT";
        static final String OVERLAY_TEXT_COLOR = "OVERLAY_TEXT_COLOR";
        static final String ENABLE_DECODE = "ENABLE_DECODE";
        static final String SET_OCR_ACTIVE_TEMPLATE = "SET_OCR_ACTIVE_TEMPLATE";
        static final String SET_OCR_USER_TEMPLATE = "SET_OCR_USER_TEMPLATE";
        static final String ENABLE_SYMBOL = "ENABLE_SYMBOL";
        static final String DISABLE_SYMBOL = "DISABLE_SYMBOL";
        static final String SET_ACTIVE_CAMERA = "SET_ACTIVE_CAMERA";
        static final String WINDOW_RECT = "WINDOW_RECT";
        static final String WINDOW_MODE = "WINDOW_MODE";
        static final String FULL_RESOLUTION = "FULL_RESOLUTION";
    }
    private static final long serialVersionUID = 1L;

    /**
     * A HashMap, so the last put for a key wins, and there is no order between keys.
     */
    private Map<String, Object> settings;

    public KDCSWDecoderSetting(){
        settings = new HashMap<>();
    }

    public void EnableFlashOnDecode(boolean enable){
        settings.put(Key.ENABLE_FLASH_ON_DECODE, enable);
    }

    public void EnableSound(boolean enable){
        settings.put(Key.ENABLE_SOUND, enable);
    }

    public void EnableAimer(boolean enable){
        settings.put(Key.ENABLE_AIMER, enable);
    }

    public void SetAimerColor(int color){
        settings.put(Key.AIMER_COLOR, color);
    }

    public void SetOverlayText(String text){
        settings.put(Key.OVERLAY_TEXT, text);
    }

    public void SetOverlayTextColor(int color){
        settings.put(Key.OVERLAY_TEXT_COLOR, color);
    }

    public void EnableDecoding(boolean enable){
        settings.put(Key.ENABLE_DECODE, enable);
    }

    public void SetOCRActiveTemplate(int template){
        settings.put(Key.SET_OCR_ACTIVE_TEMPLATE, template);
    }

    public void SetOCRUserTemplate(byte[] template){
        settings.put(Key.SET_OCR_USER_TEMPLATE, template);
    }

    /**
     * Appends to any existing list without removing duplicates: calling EnableSymbol(5) twice
     * stores [5, 5]. The enable and disable lists are separate, so the same symbology can be in
     * both; nothing here resolves that.
     */
    public void EnableSymbol(int symbology){
        List<Integer> list;
        if (settings.get(Key.ENABLE_SYMBOL) != null){
            list = (List<Integer>)settings.get(Key.ENABLE_SYMBOL);
        }
        else{
            list = new ArrayList<>();
        }
        list.add(symbology);
        settings.put(Key.ENABLE_SYMBOL, list);
    }

    /**
     * Appends in array order. An empty array still stores a list under the key, so
     * IsSymbologyEnabled then finds the key and returns false.
     */
    public void EnableSymbol(int[] symbologies){
        List<Integer> list;
        if (settings.get(Key.ENABLE_SYMBOL) != null){
            list = (List<Integer>)settings.get(Key.ENABLE_SYMBOL);
        }
        else{
            list = new ArrayList<>();
        }
        for (int symbology : symbologies){
            list.add(symbology);
        }
        settings.put(Key.ENABLE_SYMBOL, list);
    }

    public void DisableSymbol(int symbology){
        List<Integer> list;
        if (settings.get(Key.DISABLE_SYMBOL) != null){
            list = (List<Integer>)settings.get(Key.DISABLE_SYMBOL);
        }
        else{
            list = new ArrayList<>();
        }
        list.add(symbology);
        settings.put(Key.DISABLE_SYMBOL, list);
    }

    /**
     * Same accumulation as the enable variant, but into the DISABLE_SYMBOL list.
     */
    public void DisableSymbol(int[] symbologies){
        List<Integer> list;
        if (settings.get(Key.DISABLE_SYMBOL) != null){
            list = (List<Integer>)settings.get(Key.DISABLE_SYMBOL);
        }
        else{
            list = new ArrayList<>();
        }
        for (int symbology : symbologies){
            list.add(symbology);
        }
        settings.put(Key.DISABLE_SYMBOL, list);
    }

    public void SetActiveCameraType(KDCSWConstants.KDCSWDecoderCameraType type){
        // Stores the enum's ordinal, not the enum itself, so reordering the constants in
        // KDCSWDecoderCameraType changes the stored value.
        settings.put(Key.SET_ACTIVE_CAMERA, type.ordinal());
    }

    public void SetWindow(int x, int y, int w, int h){
        int[] window = {x, y, w, h};
        // Stored as [x, y, w, h]. GetWindow returns this same array, so a caller that edits it
        // changes the stored setting.
        settings.put(Key.WINDOW_RECT, window);
    }

    public void SetWindowMode(KDCSWConstants.KDCSWDecoderWindowMode mode){
        // Unlike the camera type, the window mode is stored as the enum object, which is what
        // GetWindowMode casts it back to.
        settings.put(Key.WINDOW_MODE, mode);
    }

    public void EnableFullResolutionDecoding(boolean enable){
        settings.put(Key.FULL_RESOLUTION, enable);
    }

    /**
     * Returns the live map, so changes the reader makes affect this object.
     */
    Map<String, Object> getSettings(){
        return settings;
    }

    /**
     * Builds a new array on every call. Its contents are fixed here and do not depend on settings.
     */
    int[] getAllSymbol(){
        return new int[]{
                436273169, 436273156, 436273157, 436277249, 436277250, 436277251, 436277254, 436277255,
                436281345, 436281347, 436281348, 436285441, 436285443, 436285444, 436285447, 436289537, 436293633,
                436289541, 436297729, 436232193, 436305921, 436310017, 436314113, 436318209, 436322305, 436326401,
                436330497, 436334593, 436338689, 436342785, 436346881, 436346882, 436346883, 436350977, 436355073,
                436359169, 436363265, 436363268, 436367361, 436371457, 436375553, 1073808386, 436379649, 436400129,
                437649409, 437653505, 436383745, 436387841, 437256193, 436391937

                , 1, 2, 3, 4, 5, 6, 7, 8, 9, 10
                , 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
                , 21, 22, 23, 24, 25, 26, 27, 28, 29, 30
        };
    }

    String[] getAllKey(){
        return new String[] {
                Key.ENABLE_FLASH_ON_DECODE,
                Key.ENABLE_SOUND,
                Key.ENABLE_AIMER,
                Key.AIMER_COLOR,
                Key.OVERLAY_TEXT,
                Key.OVERLAY_TEXT_COLOR,
                Key.ENABLE_DECODE,
                Key.SET_OCR_ACTIVE_TEMPLATE,
                Key.SET_OCR_USER_TEMPLATE,

                Key.ENABLE_SYMBOL,

                Key.DISABLE_SYMBOL,
                Key.SET_ACTIVE_CAMERA,
                Key.WINDOW_RECT,
                Key.WINDOW_MODE,

                Key.FULL_RESOLUTION
        };
    }

    public boolean IsFlashOnDecodeEnabled(){
        if (settings.containsKey(Key.ENABLE_FLASH_ON_DECODE)){
            // Only EnableFlashOnDecode writes this key, and it always stores a non-null Boolean,
            // so the unboxing cast has a value to unbox.
            return (Boolean)settings.get(Key.ENABLE_FLASH_ON_DECODE);
        }
        else{
            return false;
        }
    }

    public boolean IsDecodingEnabled(){
        if (settings.containsKey(Key.ENABLE_DECODE)){
            return (Boolean)settings.get(Key.ENABLE_DECODE);
        }
        else {
            return false;
        }
    }

    /**
     * Scans the ENABLE_SYMBOL list and returns true on the first match. DISABLE_SYMBOL is not
     * consulted, so a symbology in both lists reports true.
     */
    public boolean IsSymbologyEnabled(int symbology){
        if (settings.containsKey(Key.ENABLE_SYMBOL)){
            List<Integer> list = (List<Integer>)settings.get(Key.ENABLE_SYMBOL);
            for (int sym : list){
                if (sym == symbology){
                    return true;
                }
            }

            return false;
        }
        else {
            return false;
        }
    }

    /**
     * Returns null when SetWindow was never called; otherwise returns the stored four-element
     * array.
     */
    public int[] GetWindow(){
        if (settings.containsKey(Key.WINDOW_RECT)){
            return (int[])settings.get(Key.WINDOW_RECT);
        }
        else{
            return null;
        }
    }

    public KDCSWConstants.KDCSWDecoderWindowMode GetWindowMode(){
        if (settings.containsKey(Key.WINDOW_MODE)){
            return (KDCSWConstants.KDCSWDecoderWindowMode)settings.get(Key.WINDOW_MODE);
        }
        else{
            return null;
        }
    }
}
