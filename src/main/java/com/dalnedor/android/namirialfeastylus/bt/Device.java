/*
 * Models one Bluetooth stylus: the constructor passes a BluetoothDevice to setBluetoothDevice,
 * which copies its address and advertised name and maps that name to a display label through
 * setName. Package-private setters fill in firmware, software, battery, signal and connection
 * state, public getters expose them, and the pressure and button limits come from StylusNative.
 * Model labels are rebuilt at call time by unscramble from a static character table, an offset, a
 * length and a key. Methods also advance the shared static oddState/evenState pair, and toJson and
 * fromJson round-trip the instance fields through Gson.
 */
package com.dalnedor.android.namirialfeastylus.bt;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class Device
{
   // Control-flow counters: oddState always holds an odd value and evenState an even one,
   // so the branches that throw are never taken.
   private static int oddState = 1;
   private final int deviceType;
   private String firmwareVersion;
   private String softwareVersion;
   private String macAddress;
   private int signalStrength;
   private int batteryLevel;
   private BluetoothDevice bluetoothDevice;
   private boolean currentlyConnected;
   private String shortName;
   private String name;
   private static char[] scrambledChars = {};
   /**
    * In unscramble this is multiplied by each character's index, so equal table characters at
    * different positions decode to different output characters.
    */
   private static long scrambleKey = -2353252119727637780L;
   private static String finelineName;
   private static final String NO_NAME = null;
   private static final String SKETCH_NAME = "Bamboo Sketch";
   private static String cachedName;
   private static String cachedShortName;
   private static String cachedFirmwareVersion;
   private static String cachedSoftwareVersion;
   private static int evenState;
   
   /**
    * The device must be non-null, because setBluetoothDevice reads its address and name right
    * away; a new Device starts disconnected with deviceType 0.
    */
   Device(BluetoothDevice device)
   {
      this.deviceType = 0;
      this.currentlyConnected = false;
      this.setBluetoothDevice(device);
   }
   
   /**
    * A fresh Gson serializes the instance fields; Gson skips static fields by default, so the
    * shared counters and cached strings are not written.
    */
   public String toJson()
   {
      String s = new Gson().toJson(this);
      oddState = (evenState + 107) % 128;
      return s;
   }
   
   /**
    * Static wrapper around the instance method; a null dd throws NullPointerException at the
    * instance call.
    */
   public static String toJson(Device dd)
   {
      evenState = (oddState + 103) % 128;
      String s = dd.toJson();
      oddState = (evenState + 101) % 128;
      if (oddState % 2 == 0)
         throw null;
      return s;
   }
   
   /**
    * Malformed JSON prints the stack trace and returns null; otherwise the Device that Gson built
    * is returned.
    */
   public static Device fromJson(String s)
   {
      Device dd = null;
      Gson g = new Gson();
      try
      {
         dd = g.fromJson(s, Device.class);
      }
      catch (JsonSyntaxException e)
      {
         e.printStackTrace();
         return null;
      }
      evenState = (oddState + 95) % 128;
      if (evenState % 2 != 0)
         throw null;
      return dd;
   }
   
   public boolean isCurrentlyConnected()
   {
      int previous = evenState;
      oddState = (previous + 87) % 128;
      if (oddState % 2 == 0)
         throw null;
      boolean b = this.currentlyConnected;
      oddState = (previous + 89) % 128;
      return b;
   }
   
   public void setIsCurrentlyConnected(boolean b)
   {
      evenState = (oddState + 75) % 128;
      this.currentlyConnected = b;
      oddState = (evenState + 91) % 128;
      if (oddState % 2 == 0)
         throw null;
   }
   
   public int getSignalStrenght()
   {
      evenState = (oddState + 29) % 128;
      int i;
      i = this.signalStrength;
      oddState = (evenState + 65) % 128;
      if (oddState % 2 == 0)
         throw new ArithmeticException("/ by zero");
      return i;
   }
   
   final void setSignalStrength(int i)
   {
      int previous = evenState;
      oddState = (previous + 77) % 128;
      this.signalStrength = i;
      if (oddState % 2 == 0)
         throw null;
      oddState = (previous + 97) % 128;
   }
   
   public String getMacAddress()
   {
      int previous = evenState;
      oddState = (previous + 75) % 128;
      String s = this.macAddress;
      oddState = (previous + 33) % 128;
      if (oddState % 2 == 0)
         throw null;
      return s;
   }
   
   public String getShortName()
   {
      evenState = (oddState + 49) % 128;
      String s = this.shortName;
      oddState = (evenState + 19) % 128;
      if (oddState % 2 == 0)
         throw null;
      return s;
   }
   
   /**
    * oddState is odd at this point, so the ternary always yields 14 and the label is the first 14
    * table characters decoded with the fixed key.
    */
   public String getManufacturerName()
   {
      oddState = (evenState + 7) % 128;
      int i = oddState % 2 == 0 ? 82 : 14;
      String s = unscramble(0, i, '\u5244').intern();
      evenState = (oddState + 33) % 128;
      return s;
   }
   
   /**
    * The order of the name checks matters: the exact match on the slot-14 string and the slot-45
    * exclusion run before the contains tests, and any name that is unmatched or excluded falls
    * through to the default label at slot 52.
    */
   final void setBluetoothDevice(BluetoothDevice bluetoothDevice)
   {
      oddState = (evenState + 21) % 128;
      this.bluetoothDevice = bluetoothDevice;
      // shortName keeps the raw advertised name, while name receives the normalized label through
      // setName.
      this.macAddress = bluetoothDevice.getAddress();
      this.shortName = bluetoothDevice.getName();
      String s = bluetoothDevice.getName();
      if (oddState % 2 == 0)
         throw null;
      // A null advertised name returns here and leaves name unset, although the address and short
      // name have already been copied.
      if (s == null)
         return;
      if (s.equals(unscramble(14, 7, '\u39c4').intern()))
      {
         setName(unscramble(21, 24, '\0').intern());
         return;
      }
      // b is false on an exact match with the slot-45 string, which skips every specific check and
      // reaches the default label.
      boolean b = s.equals(unscramble(45, 7, '\0').intern()) ? false : true;
      if (b)
      {
         if (s.equals(unscramble(74, 7, '\0').intern()))
         {
            setName(unscramble(81, 17, '\u2ff5').intern());
            return;
         }
         else if (s.contains(unscramble(98, 17, '\u3ce8').intern()))
         {
            // evenState is even here, so the first branch runs and the stored name is the same
            // slot-98 string that was just matched.
            evenState = (oddState + 7) % 128;
            if (evenState % 2 == 0)
               setName(unscramble(98, 17, '\u3ce8').intern());
            else
               setName(unscramble(37, 48, '\u3ce8').intern());
            return;
         }
         else if (s.contains("Stylus5"))
         {
            setName("Bamboo Fineline 3");
            return;
         }
         else if (s.equals("Stylus6"))
         {
            setName("Bamboo Sketch");
            return;
         }
      }
      setName(unscramble(52, 22, '\u5815').intern());
      evenState = (oddState + 65) % 128;
   }
   
   final BluetoothDevice getBluetoothDevice()
   {
      int previous = evenState;
      oddState = (previous + 7) % 128;
      BluetoothDevice b = this.bluetoothDevice;
      if (oddState % 2 == 0)
         throw new ArithmeticException("/ by zero");
      oddState = (previous + 65) % 128;
      if (oddState % 2 == 0)
         throw null;
      return b;
   }
   
   public String getName()
   {
      oddState = (evenState + 77) % 128;
      if (oddState % 2 == 0)
         throw null;
      return name;
   }
   
   /**
    * Normalizes a label before storing it: names containing the slot-98 string, or equal to the
    * slot-115 or slot-123 strings, collapse to the slot-98 string; the unnumbered literal checked
    * below becomes the numbered label; anything else is stored as given.
    */
   final void setName(String s)
   {
      if (s != null)
      {
         oddState = (evenState + 69) % 128;
         // oddState is odd here, so the test is always the slot-98 contains check and the slot-54
         // alternative is never evaluated.
         boolean b = 
            oddState % 2 == 0 
            ? s.contains(unscramble(54, 69, '\u3ce8').intern()) 
            : s.contains(unscramble(98, 17, '\u3ce8').intern())
            ;
         if (!b)
         {
            b = s.equals(unscramble(115, 8, '\0').intern()) ? true : false;
            if (!b)
            {
               b = (s.equals(unscramble(123, 8, '\0').intern()) ? true : false);
            }
         }
         if (b)
         {
            this.name = unscramble(98, 17, '\u3ce8').intern();
            oddState = (evenState + 63) % 128;
            // The original input is logged, not the collapsed label that was stored.
            Log.e("NAME", s);
            return;
         }
      }
      // This point is reached for null input or when no collapse rule matched; null skips straight
      // to the plain assignment.
      boolean b = (s != null) ? true : false;
      if (b)
      {
         oddState = (evenState + 87) % 128;
         b = s.equals("Bamboo Fineline") ? true : false;
         if (b)
         {
            this.name = "Bamboo Fineline 3";
            Log.e("NAME", s);
            return;
         }
      }
      // Null input is stored as is, so getName can return null.
      this.name = s;
      evenState = (oddState + 33) % 128;
      Log.e("NAME", s);
   }
   
   /**
    * Always returns 0; unlike the maximum, it does not consult StylusNative.
    */
   public int getMinimumPressure()
   {
      evenState = (oddState + 83) % 128;
      int i = 0;
      oddState = (evenState + 31) % 128;
      return i;
   }
   
   /**
    * Like getMaximumPressure, this passes this device to StylusNative and returns the result
    * unchanged.
    */
   public int getButtonCount()
   {
      evenState = (oddState + 97) % 128;
      int i;
      i = StylusNative.k(this);
      evenState = (oddState + 57) % 128;
      if (evenState % 2 != 0)
         throw null;
      return i;
   }
   
   public int getMaximumPressure()
   {
      evenState = (oddState + 39) % 128;
      int i = StylusNative.n(this);
      oddState = (evenState + 63) % 128;
      if (oddState % 2 == 0)
         throw null;
      return i;
   }
   
   public String getFirmwareVersion()
   {
      evenState = (oddState + 59) % 128;
      String s = this.firmwareVersion;
      oddState = (evenState + 119) % 128;
      if (oddState % 2 == 0)
         throw null;
      return s;
   }
   
   final void setFirmwareVersion(String s)
   {
      int previous = evenState;
      oddState = (previous + 49) % 128;
      this.firmwareVersion = s;
      oddState = (previous + 19) % 128;
      if (oddState % 2 == 0)
         throw new ArithmeticException("/ by zero");
   }
   
   public String getSoftwareVersion()
   {
      evenState = (oddState + 21) % 128;
      String s = this.softwareVersion;
      oddState = (evenState + 39) % 128;
      if (oddState % 2 == 0)
         throw null;
      return s;
   }
   
   final void setSoftwareVersion(String s)
   {
      evenState = (oddState + 25) % 128;
      this.softwareVersion = s;
      oddState = (evenState + 3) % 128;
   }
   
   public int getBatteryLevel()
   {
      int previous = oddState;
      evenState = (previous + 11) % 128;
      int i;
      if (evenState % 2 != 0)
         throw null;
      
      i = this.batteryLevel;
      evenState = (previous + 125) % 128;
      return i;
   }
   
   final void setBatteryLevel(int i)
   {
      int previous = evenState;
      oddState = (previous + 27) % 128;
      this.batteryLevel = i;
      oddState = (previous + 5) % 128;
      if (oddState % 2 == 0)
         throw new ArithmeticException("/ by zero");
   }
   
   /**
    * Runs once at class load and stores the same label that setName substitutes for the unnumbered
    * name.
    */
   static
   {
      finelineName = "Bamboo Fineline 3";
   }
   
   // Decodes length characters starting at offset in the scrambled table.
   private static String unscramble(int offset, int length, char key)
   {
      // Each output character is table char XOR (index * scrambleKey) XOR key, cast down to 16
      // bits; at index 0 the middle term is zero, so the first character is the table char XOR key
      // alone, and a key of '\0' leaves only the index term. Callers intern the result, so equal
      // labels share one String instance.
      oddState = (evenState + 37) % 128;
   
      char[] chars = new char[length];
      int i = 0;
      
      while (i < length)
      {
         chars[i] = (char)(scrambledChars[offset + i] ^ i * scrambleKey ^ key);
         i++;
      }
      
      String s = new String(chars);
      oddState = (evenState + 73) % 128;
      return s;
   }
}
