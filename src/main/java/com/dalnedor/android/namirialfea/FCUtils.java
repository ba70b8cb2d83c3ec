/*
 * Resolves the running Android device to a Device record holding pen pressure levels, pixel
 * resolution and physical screen size in millimetres. getDevice first looks up a model name in a
 * fixed table of pen-capable devices. It then falls back to a separate Asus table, but only when
 * hidden system properties report a Z Stylus. getGenericDevice instead builds a record from the
 * live display metrics. isDeviceSupported and isBlueToothStylusEnabled answer yes/no questions
 * from these same lookups. Nothing is cached, so every call re-reads Build.MODEL and, on the Asus
 * path, the system properties.
 */
package com.dalnedor.android.namirialfea;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Static helper class whose only state is the three read-only lookup tables below.
 */
final public class FCUtils
{
    /**
     * One device description. The lookups hand out table entries themselves rather than copies, so
     * a change to these public fields is seen by every later lookup of the same model.
     */
    public static class Device
    {
        /**
         * Key compared exactly, and case-sensitively, against a model string such as Build.MODEL.
         */
        public String name;
        /**
         * Display label only; no lookup in this class reads it.
         */
        public String friendlyName;
        /**
         * Number of distinct pen pressure steps reported for the device, for example 256, 1024,
         * 2048 or 4096 in the tables, and 10 for generic records.
         */
        public int pressure_levels;
        /**
         * Physical extent matching width; the table gives pixel and millimetre pairs in the same
         * orientation.
         */
        public float width_mm;
        public float height_mm;
        /**
         * Pixel extent; in some entries width is larger than height (landscape-native), in others
         * smaller.
         */
        public int width;
        public int height;

        /**
         * Parameter order puts pixels before millimetres, unlike the field order above, so new
         * table rows must follow the constructor order. Being private, only FCUtils can create
         * records.
         */
        private Device(String name, String friendlyName, int pressure_levels, int width, int height, float width_mm, float height_mm)
        {
            this.name = name;
            this.friendlyName = friendlyName;
            this.pressure_levels = pressure_levels;
            this.width = width;
            this.height = height;
            this.width_mm = width_mm;
            this.height_mm = height_mm;
        }
    }
    /**
     * Searched linearly by getDevice, so where a name appears more than once only its first entry
     * is reachable. Each row's millimetre pair follows its own pixel pair. For example, GT-N8000
     * is 1280 by 800 pixels with 217 by 136 mm (landscape), while GT-N7100 is 720 by 1280 with 69
     * by 123 mm (portrait).
     */
    private final static Device knownDevices[] =
            {
                    // Tablet Samsung
                    new Device("GT-N7000" ,"Samsung Galaxy Note GT-N7000" ,256 ,800 ,1280, 71f,114f),
                    new Device("GT-N7000B","Samsung Galaxy Note GT-N7000B",256 ,800 ,1280,71f,114f),
                    new Device("GT-N7005" ,"Samsung Galaxy Note GT-N7005" ,256 ,800 ,1280,71f,114f),

                    new Device("SHV-E160K","Samsung Galaxy Note SHV-E160K",256 ,800 ,1280,71f,114f),
                    new Device("SHV-E160L","Samsung Galaxy Note SHV-E160L",256 ,800 ,1280,71f,114f),
                    new Device("SHV-E160S","Samsung Galaxy Note SHV-E160S",256 ,800 ,1280,71f,114f),

                    new Device("SGH-I717","Samsung Galaxy Note SGH-I717",256,800,1280,71f,114f),
                    new Device("SC-05D","Samsung Galaxy Note SC-05D",256,800,1280,71f,114f),
                    new Device("SGH-T879","Samsung Galaxy Note SGH-T879",256,800,1280,71f,114f),
                    new Device("GT-I9220","Samsung Galaxy Note GT-I9220",256,800,1280,71f,114f),
                    new Device("GT-I9228","Samsung Galaxy Note GT-I9228",256,800,1280,71f,114f),
                    new Device("SCH-I889","Samsung Galaxy Note SCH-I889",256,800,1280,71f,114f),

                    new Device("GT-N7100", "Samsung Galaxy Note II GT-N7100",     1024 ,720, 1280,69f,123f),
                    new Device("GT-N7102", "Samsung Galaxy Note II GT-N7102",     1024 ,720, 1280,69f,123f),
                    new Device("GT-N7105", "Samsung Galaxy Note II GT-N7105",     1024 ,720, 1280,69f,123f),
                    new Device("GT-N7108", "Samsung Galaxy Note II GT-N7108",     1024 ,720, 1280,69f,123f),
                    new Device("SCH-I605", "Samsung Galaxy Note II SCH-I605",     1024 ,720, 1280,69f,123f),
                    new Device("SCH-R950", "Samsung Galaxy Note II SCH-R950",     1024 ,720, 1280,69f,123f),
                    new Device("SGH-I317", "Samsung Galaxy Note II SGH-I317",     1024 ,720, 1280,69f,123f),
                    new Device("SGH-I317M","Samsung Galaxy Note II SGH-I317M",    1024 ,720, 1280,69f,123f),
                    new Device("SGH-T889", "Samsung Galaxy Note II SGH-T889",     1024 ,720, 1280,69f,123f),
                    new Device("SGH-T889V","Samsung Galaxy Note II SGH-T889V",    1024 ,720, 1280,69f,123f),
                    new Device("SPH-L900", "Samsung Galaxy Note II SPH-L900",     1024 ,720, 1280,69f,123f),
                    new Device("SCH-N719", "Samsung Galaxy Note II SCH-N719",     1024 ,720, 1280,69f,123f),
                    new Device("SGH-N025", "Samsung Galaxy Note II SGH-N025",     1024 ,720, 1280,69f,123f),
                    new Device("SC-02E",   "Samsung Galaxy Note II SC-02E",       1024 ,720, 1280,69f,123f),

                    new Device("SHV-E250K","Samsung Galaxy Note II SHV-E250K",  1024 ,720, 1280,69f,123f),
                    new Device("SHV-E250L","Samsung Galaxy Note II SHV-E250L",  1024 ,720, 1280,69f,123f),
                    new Device("SHV-E250S","Samsung Galaxy Note II SHV-E250S",  1024 ,720, 1280,69f,123f),

                    new Device("GT-N5100", "Samsung Galaxy Note 8 GT-N5100",     1024 ,800, 1280,107f,172f),
                    new Device("GT-N5110", "Samsung Galaxy Note 8 GT-N5110",     1024 ,800, 1280,107f,172f),
                    new Device("GT-N5120", "Samsung Galaxy Note 8 GT-N5120",     1024 ,800, 1280,107f,172f),

                    new Device("GT-N8000", "Samsung Galaxy Note 10.1 GT-N8000"  , 1024 ,1280, 800, 217.0f,136f),
                    new Device("GT-N8010", "Samsung Galaxy Note 10.1 GT-N8010"  , 1024 ,1280, 800, 217.0f,136f),
                    new Device("GT-N8020", "Samsung Galaxy Note 10.1 GT-N8020"  , 1024 ,1280, 800, 217.0f,136f),

                    new Device("SM-N900",  "Samsung Galaxy Note III SM-N900",  1024 ,1080, 1920,71f,126f),
                    new Device("SM-N9002", "Samsung Galaxy Note III SM-N9002",  1024 ,1080, 1920,71f,126f),
                    new Device("SM-N9005", "Samsung Galaxy Note III SM-N9005",  1024 ,1080, 1920,71f,126f),
                    new Device("SM-N9006", "Samsung Galaxy Note III SM-N9006",  1024 ,1080, 1920,71f,126f),

                    new Device("SM-N7505", "Samsung Galaxy Note III Neo SM-N7505",  1024 ,720, 1280,68f,121f),

                    // Samsung Note 4
                    new Device("SM-N910F", "Samsung Galaxy Note IV SM-N910F",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910F", "Samsung Galaxy Note IV SM-N910F",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910H", "Samsung Galaxy Note IV SM-N910H",  2048 ,1440, 2560,70f,125f),

                    new Device("SM-N910C", "Samsung Galaxy Note IV SM-N910C",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910K", "Samsung Galaxy Note IV SM-N910K",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910L", "Samsung Galaxy Note IV SM-N910L",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910S", "Samsung Galaxy Note IV SM-N910S",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910U", "Samsung Galaxy Note IV SM-N910U",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910G", "Samsung Galaxy Note IV SM-N910G",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910X", "Samsung Galaxy Note IV SM-N910X",  2048 ,1440, 2560,70f,125f),
                    new Device("SAMSUNG-SM-N910A", "Samsung Galaxy Note IV SAMSUNG-SM-N910A",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910W8", "Samsung Galaxy Note IV SM-N910W8",  2048 ,1440, 2560,70f,125f),

                    new Device("SM-N9100", "Samsung Galaxy Note IV SM-N9100",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N9106W", "Samsung Galaxy Note IV SM-N9106W",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N9108V", "Samsung Galaxy Note IV SM-N9108V",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N9109W", "Samsung Galaxy Note IV SM-N9109W",  2048 ,1440, 2560,70f,125f),

                    new Device("SM-N910P", "Samsung Galaxy Note IV SM-N910P",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910T", "Samsung Galaxy Note IV SM-N910T",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910R4", "Samsung Galaxy Note IV SM-N910R4",  2048 ,1440, 2560,70f,125f),
                    new Device("SM-N910V", "Samsung Galaxy Note IV SM-N910V",  2048 ,1440, 2560,70f,125f),

                    new Device("SCL24", "Samsung Galaxy Note IV Edge SCL24",  2048 ,1600, 2560,73f,121f),

                    new Device("SM-N915K", "Samsung Galaxy Note IV Edge SM-N915K",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915L", "Samsung Galaxy Note IV Edge SM-N915L",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915S", "Samsung Galaxy Note IV Edge SM-N915S",  2048 ,1600, 2560,73f,121f),

                    new Device("SM-N9150", "Samsung Galaxy Note IV Edge SM-N9150",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915F", "Samsung Galaxy Note IV Edge SM-N915F",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915FY", "Samsung Galaxy Note IV Edge SM-N915FY",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915G", "Samsung Galaxy Note IV Edge SM-N915G",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915X", "Samsung Galaxy Note IV Edge SM-N915X",  2048 ,1600, 2560,73f,121f),
                    new Device("SAMSUNG-SM-N915A", "Samsung Galaxy Note IV Edge SAMSUNG-SM-N915A",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915W8", "Samsung Galaxy Note IV Edge SM-N915W8",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N9150", "Samsung Galaxy Note IV Edge SM-N9150",  2048 ,1600, 2560,73f,121f),

                    new Device("SM-N915P", "Samsung Galaxy Note IV Edge SM-N915P",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915T", "Samsung Galaxy Note IV Edge SM-N915T",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915R4", "Samsung Galaxy Note IV Edge SM-N915R4",  2048 ,1600, 2560,73f,121f),
                    new Device("SM-N915V", "Samsung Galaxy Note IV Edge SM-N915V",  2048 ,1600, 2560,73f,121f),

                    // Samsung Note 5
                    new Device("SM-N9208", "Samsung Galaxy Note 5 SM-N9208",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920C", "Samsung Galaxy Note 5 SM-N920C",  2048 ,1440, 2560,71f,125f),

                    new Device("SM-N920F", "Samsung Galaxy Note 5 SM-N920F",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920G", "Samsung Galaxy Note 5 SM-N920G",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920I", "Samsung Galaxy Note 5 SM-N920I",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920X", "Samsung Galaxy Note 5 SM-N920X",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920R7", "Samsung Galaxy Note 5 SM-N920R7",  2048 ,1440, 2560,71f,125f),
                    new Device("SAMSUNG-SM-N920A", "Samsung Galaxy Note 5 SAMSUNG-SM-N920A",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920W8", "Samsung Galaxy Note 5 SM-N920W8",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N9200", "Samsung Galaxy Note 5 SM-N9200",  2048 ,1440, 2560,71f,125f),

                    new Device("SM-N920K", "Samsung Galaxy Note 5 SM-N920K",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920L", "Samsung Galaxy Note 5 SM-N920L",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920R6", "Samsung Galaxy Note 5 SM-N920R6",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920S", "Samsung Galaxy Note 5 SM-N920S",  2048 ,1440, 2560,71f,125f),

                    new Device("SM-N920P", "Samsung Galaxy Note 5 SM-N920P",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920T", "Samsung Galaxy Note 5 SM-N920T",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920R4", "Samsung Galaxy Note 5 SM-N920R4",  2048 ,1440, 2560,71f,125f),
                    new Device("SM-N920V", "Samsung Galaxy Note 5 SM-N920V",  2048 ,1440, 2560,71f,125f),

                    // Samsung Tab S3
                    new Device("SM-T820", "Samsung Galaxy Tab S3 SM-T820",  4096 ,1536, 2048,147f,196f),
                    new Device("SM-T820X", "Samsung Galaxy Tab S3 SM-T820X",  4096 ,1536, 2048,147f,196f),
                    new Device("SM-T825", "Samsung Galaxy Tab S3 SM-T825",  4096 ,1536, 2048,147f,196f),
                    new Device("SM-T825C", "Samsung Galaxy Tab S3 SM-T825C",  4096 ,1536, 2048,147f,196f),
                    new Device("SM-T825X", "Samsung Galaxy Tab S3 SM-T825X",  4096 ,1536, 2048,147f,196f),
                    new Device("SM-T827", "Samsung Galaxy Tab S3 SM-T827",  4096 ,1536, 2048,147f,196f),
                    new Device("SM-T825N0", "Samsung Galaxy Tab S3 SM-T825N0",  4096 ,1536, 2048,147f,196f),
                    new Device("SM-T827R4", "Samsung Galaxy Tab S3 SM-T827R4",  4096 ,1536, 2048,147f,196f),
                    new Device("SM-T827V", "Samsung Galaxy Tab S3 SM-T827V",  4096 ,1536, 2048,147f,196f),


                    // Galaxy 10.1 2014 Edition
                    new Device("SM-P600", "Samsung Galaxy Note 10.1 2014 Edition SM-P600",     1024 ,2560, 1600,216f,135f),
                    new Device("SM-P601", "Samsung Galaxy Note 10.1 2014 Edition SM-P601",     1024 ,2560, 1600,216f,135f),
                    new Device("SM-P605", "Samsung Galaxy Note 10.1 2014 Edition SM-P605",     1024 ,2560, 1600,216f,135f),
                    new Device("SM-P605M", "Samsung Galaxy Note 10.1 2014 Edition SM-P605M",     1024 ,2560, 1600,216f,135f),
                    new Device("SM-P607T", "Samsung Galaxy Note 10.1 2014 Edition SM-P607T",     1024 ,2560, 1600,216f,135f),
                    new Device("SM-P605V", "Samsung Galaxy Note 10.1 2014 Edition SM-P605V",     1024 ,2560, 1600,216f,135f),

                    // Galaxy Note Pro
                    new Device("SM-P900", "Samsung Galaxy Note Pro 12.2 SM-P900",  1024 ,2560, 1600,263f,165f),
                    new Device("SM-P905", "Samsung Galaxy Note Pro 12.2 SM-P905",  1024 ,2560, 1600,263f,165f),

                    // Panasonic toughpad FZ-A1B
                    new Device("FZ-A1B", "Panasonic FZ-A1B FZ-A1B",   256 ,768, 1024,152f,202f),
                    // Casio
                    new Device("V-T500-E", "Casio Tablet V-T500-E",  256 ,1280, 752,216f,136f),
                    new Device("V-T500-GE", "Casio Tablet V-T500-GE",  256 ,1280, 752,216f,136f),

                    // Toshiba
                    new Device("AT10PE-A", "Toshiba Excite Write AT10PE-A",   1024 ,2560, 1600,217f,128f),
                    new Device("AT15PE-A", "Toshiba Excite Write AT15PE-A",   1024 ,2560, 1600,217f,128f),

                    // Asus Fonepad Note 6
                    new Device("K00G", "Asus FonePad Note 6 K00G",   1024 ,1080, 1800,75f,124f),

                    // Olivetti
                    new Device("Olipad Graphos", "Olivetti Olipad Graphos Olipad Graphos",   512 ,768, 1024,122f,162f),


                    new Device("TegraNote-P1640", "Evga NVIDIA Tegra Note 7 TegraNote-P1640", 1024 ,800, 1280,94f,151f),



                    new Device("Cintiq Companion Hybrid 13HD", "Cintiq Companion Hybrid 13HD Cintiq Companion Hybrid 13HD", 2048 ,1920, 1080, 293f,166f),


                    new Device("HP Pro Slate 12",   "Hp Pro Slate 12 HP Pro Slate 12",   2048 ,1600, 1200, 249f,180f),
                    new Device("HP Pro Slate 8",   "Hp Pro Slate 8 HP Pro Slate 8", 2048 ,1536, 2045, 120f,160f),


                    // Galaxy Tab A 9.7
                    new Device("SM-P555", "Samsung Galaxy Tab A 9.7 SM-P555",      2048 ,768, 1024,147f,197f),
                    new Device("SM-P555M", "Samsung Galaxy Tab A 9.7 SM-P555M",      2048 ,768, 1024,147f,197f),
                    new Device("SM-P555C", "Samsung Galaxy Tab A 9.7 SM-P555C",      2048 ,768, 1024,147f,197f),
                    new Device("SM-P555Y", "Samsung Galaxy Tab A 9.7 SM-P555Y",      2048 ,768, 1024,147f,197f),
                    new Device("SM-P555K", "Samsung Galaxy Tab A 9.7 SM-P555K",      2048 ,768, 1024,147f,197f),
                    new Device("SM-P555L", "Samsung Galaxy Tab A 9.7 SM-P555L",      2048 ,768, 1024,147f,197f),
                    new Device("SM-P555S", "Samsung Galaxy Tab A 9.7 SM-P555S",      2048 ,768, 1024,147f,197f),

                    new Device("SM-P550",  "Samsung Galaxy Tab A 9.7 SM-P550",       2048 ,768, 1024,147f,197f),


                    // Galaxy Tab A 10.1 with S Pen
                    new Device("SM-P580", "Samsung Galaxy Tab A 10.1 with S Pen SM-P580", 2048 ,1200, 1920, 136f,217f),
                    new Device("HTT", "Bancor HTT HTT", 1024 ,1920, 1200, 217f,136f),

                    // Galaxy Note 7
                    new Device("SM-N930F",         "Samsung Galaxy Note 7 SM-N930F",         4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930X",         "Samsung Galaxy Note 7 SM-N930X",         4096 ,1440, 2560,71f,126f),

                    new Device("SM-N930K",         "Samsung Galaxy Note 7 SM-N930K",         4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930L",         "Samsung Galaxy Note 7 SM-N930L",         4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930S",         "Samsung Galaxy Note 7 SM-N930S",         4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930R7",        "Samsung Galaxy Note 7 SM-N930R7",        4096 ,1440, 2560,71f,126f),

                    new Device("SAMSUNG-SM-N930A", "Samsung Galaxy Note 7 SAMSUNG-SM-N930A",        4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930W8",        "Samsung Galaxy Note 7 SM-N930W8",        4096 ,1440, 2560,71f,126f),
                    new Device("SM-N9300",         "Samsung Galaxy Note 7 SM-N9300",        4096 ,1440, 2560,71f,126f),

                    new Device("SM-N930R6",        "Samsung Galaxy Note 7 SM-N930R6",        4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930P",        "Samsung Galaxy Note 7 SM-N930P",        4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930VL",        "Samsung Galaxy Note 7 SM-N930VL",        4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930T",        "Samsung Galaxy Note 7 SM-N930T",        4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930R4",        "Samsung Galaxy Note 7 SM-N930R4",        4096 ,1440, 2560,71f,126f),
                    new Device("SM-N930V",        "Samsung Galaxy Note 7 SM-N930V",        4096 ,1440, 2560,71f,126f),

                    // Galaxy Note 8
                    new Device("SM-N950F",         "Samsung Galaxy Note 8 SM-N950F",         4096 ,1449, 2960,71f,144f),
                    new Device("SM-N950N",         "Samsung Galaxy Note 8 SM-N950N",         4096 ,1449, 2960,71f,144f),

                    new Device("SM-N950U",         "Samsung Galaxy Note 8 SM-N950U",        4096 ,1449, 2960,71f,144f),
                    new Device("SM-N9500",         "Samsung Galaxy Note 8 SM-N9500",        4096 ,1449, 2960,71f,144f),
                    new Device("SM-N9508",         "Samsung Galaxy Note 8 SM-N9508",        4096 ,1449, 2960,71f,144f),
                    new Device("SM-N950W",         "Samsung Galaxy Note 8 SM-N950W",        4096 ,1449, 2960,71f,144f),
                    new Device("SM-N950U1",        "Samsung Galaxy Note 8 SM-N950U1",        4096 ,1449, 2960,71f,144f),

                    // Galaxy Tab Active2
                    new Device("SM-T390", "Samsung Galaxy Tab Active2 SM-T390", 4096, 800, 1280, 107f, 172f),
                    new Device("SM-T395", "Samsung Galaxy Tab Active2 SM-T395", 4096, 800, 1280, 107f, 172f),

                    // Panasonic Toughpad
                    new Device("FZ-N1", "Panasonic Toughpad FZ-N1", 1024, 720, 1280, 61f,106f),

                    // Samsung Galaxy Tab S4
                    new Device("SM-T835", "Samsung Galaxy Tab S4 SM-T835", 4096, 2560, 1600, 142f, 260f),
                    new Device("SM-T837", "Samsung Galaxy Tab S4 SM-T835", 4096, 2560, 1600, 142f, 260f),
                    new Device("SM-T837A", "Samsung Galaxy Tab S4 SM-T835", 4096, 2560, 1600, 142f, 260f),
                    new Device("SM-T835C", "Samsung Galaxy Tab S4 SM-T835", 4096, 2560, 1600, 142f, 260f),
                    new Device("SM-T835N", "Samsung Galaxy Tab S4 SM-T835", 4096, 2560, 1600, 142f, 260f),
                    new Device("SM-T835V", "Samsung Galaxy Tab S4 SM-T835", 4096, 2560, 1600, 142f, 260f),
                    new Device("SM-T835P", "Samsung Galaxy Tab S4 SM-T835", 4096, 2560, 1600, 142f, 260f),
                    new Device("SM-T830", "Samsung Galaxy Tab S4 SM-T835", 4096, 2560, 1600, 142f, 260f),


                    // HUAWEI
                    new Device("HUAWEI M2-A01L", "HUAWEI MediaPad M2 10.0 HUAWEI M2-A01L", 2048, 1920,1200, 217f,135f),
                    new Device("CMR-AL19", "HUAWEI MediaPad M5 Pro CMR-AL19", 4096, 2560,1600, 231f,145f),
                    new Device("BAH2-L09", "HUAWEI MediaPad M5 Lite BAH2-L09", 2048, 1920,1200, 216f,128f),


                    // Galaxy Note 9
                    new Device("SC-01L", "Samsung Galaxy Note 9 SC-01L", 4096, 1440, 2960,71f, 145f),
                    new Device("SCV40", "Samsung Galaxy Note 9 SCV40", 4096, 1440, 2960,71f, 145f),

                    new Device("SM-N960F", "Samsung Galaxy Note 9 SM-N960F", 4096, 1440, 2960,71f, 145f),
                    new Device("SM-N960N", "Samsung Galaxy Note 9 SM-N960N", 4096, 1440, 2960,71f, 145f),
                    new Device("SM-N9600", "Samsung Galaxy Note 9 SM-N9600", 4096, 1440, 2960,71f, 145f),
                    new Device("SM-N960W", "Samsung Galaxy Note 9 SM-N960W", 4096, 1440, 2960,71f, 145f),

                    new Device("SM-N960U", "Samsung Galaxy Note 9 SM-N960U", 4096, 1440, 2960,71f, 145f),
                    new Device("SM-N960U1", "Samsung Galaxy Note 9 SM-N960U1", 4096, 1440, 2960,71f, 145f),

            };

    /**
     * Consulted only through getAsusDevice, so these models resolve only when hasAsusZStylus has
     * also confirmed the stylus property; a matching model alone is not enough for getDevice.
     */
    private final static Device asusDevices[] =
            {
                    new Device("P021", "Asus ZenPad 10 + Z Stylus P021", 1024, 1280, 800, 217f, 136f),
                    new Device("P01T_1", "Asus ZenPad 10 + Z Stylus P01T_1", 1024, 1280, 800, 217f, 136f),

                    new Device("P01MA", "Asus ZenPad S 8.0 + Z Stylus P01MA", 1024, 1952, 2048, 160f, 120f),
                    new Device("P027", "Asus ZenPad 3S 10 + Z Stylus P027", 1024, 1536, 2048, 148f, 197f),
            };

    /**
     * Model names that count as having a Bluetooth stylus in isBlueToothStylusEnabled, compared
     * exactly with Build.MODEL.
     */
    private final static String[] stylusModels =
            {
                    "TC56"
            };

    /**
     * Convenience overload that resolves the device this code is running on.
     */
    public static Device getDevice()
    {
        return getDevice(Build.MODEL);
    }

    /**
     * The name is checked against knownDevices first. The Asus fallback ignores the argument and
     * always uses Build.MODEL, so getDevice("P021") returns null on a phone whose own model is not
     * an Asus Z Stylus device. A null name matches nothing, because equals(null) is false, and
     * then follows the same fallback path.
     */
    public static Device getDevice(String name)
    {
        for(int i = 0;i < knownDevices.length;++i)
        {
            // String.equals with a literal-free argument keeps the match case-sensitive and exact,
            // so "sm-n910f" does not find SM-N910F.
            final Device cur = knownDevices[i];
            if(cur.name.equals(name))
            {
                return cur;
            }
        }

        // hasAsusZStylus scans asusDevices itself, and getAsusDevice then scans it again to fetch
        // the record; the two agree because both read Build.MODEL.
        if(hasAsusZStylus() == true)
        {
            return getAsusDevice();
        }

        // Null means unknown device; callers such as isDeviceSupported rely on this, and
        // getPressureLevel cannot take it.
        return null;
    }

    /**
     * Forwards the certificate bytes unchanged to FCAndroid; this class keeps no copy of them.
     */
    public static void setBioCertificate(byte[] cert)
    {
        FCAndroid.setBiometricDataPublicKeyCertificate(cert);
    }

    /**
     * Returns the asusDevices entry whose name equals Build.MODEL, or null when there is none,
     * without checking any system property.
     */
    private static Device getAsusDevice()
    {
        final String name = Build.MODEL;
        final Device[] current_devices = asusDevices;

        for(int i = 0;i < current_devices.length;++i)
        {
            final Device device = current_devices[i];
            if(device.name.equals(name))
            {
                return device;
            }
        }

        return null;
    }


    /**
     * True only when the model is in asusDevices, the persist.asus.zstylus property equals "1",
     * and ro.build.csc.version does not contain "Z300CNL". Any reflection failure is printed and
     * leaves the result false.
     */
    private static boolean hasAsusZStylus()
    {
        boolean result = false;

        // Non-Asus models return here before any reflection, so the hidden-API lookup only runs
        // for the few listed models.
        if(getAsusDevice() == null)
        {
            return false;
        }

        Class systemProperties;
        try
        {
            // SystemProperties is not part of the public SDK, so it is reached by name through
            // reflection instead of a direct call.
            systemProperties = Class.forName("android.os.SystemProperties");

            // Selects the single-String-argument get overload, which returns the property value as
            // a String.
            final Method getter = systemProperties.getMethod("get", new Class[] { String.class });
            if (getter != null)
            {
                // The static method is invoked with a null receiver.
                Object persist_asus_zstylus_prop = getter.invoke(null, "persist.asus.zstylus");
                // The instanceof test also fails for null, so a missing or non-String value leaves
                // result false.
                if (persist_asus_zstylus_prop != null && persist_asus_zstylus_prop instanceof String)
                {
                    if( ((String) persist_asus_zstylus_prop).equals("1") == true )
                    {
                        // Z300CNL builds are excluded even when the property is set
                        Object ro_build_csc_version = getter.invoke(null, "ro.build.csc.version");
                        // Result is set only after the csc property was read, so an exception from
                        // that second invoke still yields false.
                        result = true;
                        if (ro_build_csc_version != null && ro_build_csc_version instanceof String)
                        {
                            // Any csc version string containing the substring Z300CNL cancels the
                            // stylus, whatever else it contains.
                            if( ((String) ro_build_csc_version).contains("Z300CNL") == true )
                            {
                                result = false;
                            }
                        }

                        if(result == false)
                        {
                            return false;
                        }
                    }
                    else
                    {
                        // Reached only when the value is not "1", so result becomes false here.
                        result = ((String) persist_asus_zstylus_prop).equals("1");
                    }
                }
            }
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Builds a device description from the current display rather than a table. It returns null
     * when the context is null or there is no default display. A new record is created on each
     * call, and getDevice and isDeviceSupported never use it.
     */
    public static Device getGenericDevice(Context context)
    {
        Device result = null;

        if(context != null)
        {
            // The WindowManager supplies the rotation, while the pixel and dpi values come from
            // the Resources display metrics below.
            final WindowManager window = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = window.getDefaultDisplay();

            if(display != null)
            {
                // Rotation is relative to the display's natural orientation, so it tells whether
                // the metrics are currently swapped.
                final int rotation = display.getRotation();

                // Display Metrics
                final DisplayMetrics dm = context.getResources().getDisplayMetrics();
                final int dmWidth = dm.widthPixels;
                final int dmHeight = dm.heightPixels;
                final float dpiX = dm.xdpi;
                final float dpiY = dm.ydpi;


                int width;
                int height;

                // At 90 or 270 degrees the metrics report the rotated size. Swapping restores the
                // natural orientation: a portrait-native 800x1280 screen held sideways reports
                // widthPixels 1280 and heightPixels 800, and becomes width 800 and height 1280
                // again.
                if(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                {
                    width = dmHeight;
                    height = dmWidth;
                }
                else
                {
                    width = dmWidth;
                    height = dmHeight;
                }

                // pixels / (dots per inch * inches per millimetre) gives millimetres
                float widthMm = (float)width / (dpiX * 0.03937f);
                // 0.03937 is inches per millimetre. For example, width 800 at xdpi 189 gives 800 /
                // (189 * 0.03937) = 800 / 7.441, about 107.5 mm.
                float heightMm = (float)height / (dpiY * 0.03937f);
                // The pressure level is fixed at 10 for every generic record, and the model name
                // serves as both key and friendly-name suffix.
                result = new Device(Build.MODEL, "Android device - " + Build.MODEL, 10, width, height, widthMm, heightMm);
            }
        }

        return result;
    }


    /**
     * Plain field read; passing the null that getDevice returns for unknown models throws a
     * NullPointerException.
     */
    public static int getPressureLevel(Device device)
    {
        return device.pressure_levels;
    }

    /**
     * True only for models resolved by the known table or the confirmed Asus fallback; a display
     * that getGenericDevice could describe does not count.
     */
    public static boolean isDeviceSupported()
    {
        return (getDevice() != null);
    }

    /**
     * Detects whether the optional Bluetooth stylus package is on the classpath. When present,
     * Class.forName also initialises that class as a side effect.
     */
    private static boolean hasBluetoothStylusClass()
    {
        boolean result = false;

        try
        {
            Class.forName("com.dalnedor.android.namirialfeastylus.bt.Wow");
            result = true;
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is the expected case on builds without the stylus package, so it is
            // answered with false and not logged.
            result = false;
        }

        return result;
    }

    /**
     * Asus Z Stylus devices always report false. Otherwise the result is true when the model is in
     * stylusModels or the Bluetooth stylus class is present. Examples: model TC56 gives true, and
     * any other model gives true only if the class loads.
     */
    public static boolean isBlueToothStylusEnabled()
    {
        boolean result = false;

        // The class probe runs before the Asus check, so it happens on every call, including on
        // Asus devices where its answer is ignored.
        final boolean hasStylusClass = hasBluetoothStylusClass();
        if(hasAsusZStylus() == false)
        {
            final String model = Build.MODEL;
            final String[] current_stylus_models = stylusModels;
            for(int i = 0;i < current_stylus_models.length;++i)
            {
                // The class test sits inside the loop, so it can only count when stylusModels has
                // at least one entry; with the current single entry it decides the result on the
                // first pass.
                if(current_stylus_models[i].equals(model) == true || hasStylusClass == true)
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
