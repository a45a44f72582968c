/*
 * Holds shared fixed values for the app: API key strings, map points and box corners, region ids,
 * and integer codes for gears, requests, trip statuses, trip types and payment types. It also
 * holds Custom Tabs strings and three vertex arrays that trace area outlines. The only objects
 * created are the LatLng and LatLngBounds instances, which are built once, in declaration order,
 * when the class is first initialised. Other classes compare their own values against these codes;
 * for example, CashActivity compares the stored default payment method with PAYMENT_TYPE_CASH.
 */
package com.garnevio;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The primitive and String fields are compile-time constants, so their values are copied into
 * every class that reads them, and changing one means rebuilding those classes. Because the class
 * is package-private, only classes in com.garnevio can reach these fields.
 */
class Constants {

    // API KEYS
    static final String KEY = "YOUR_API_KEY";
    static final String STATIC_MAPS_API_KEY = "YOUR_STATIC_MAPS_API_KEY";

    /**
     * These are single points, not areas. KOLKATA lies inside BOUNDS_KOLKATA (22.3436 ≤ 22.5726 ≤
     * 23.0084 and 88.1166 ≤ 88.3639 ≤ 88.5429). INDIA lies between SW_BOUNDS_INDIA and
     * NE_BOUNDS_INDIA on both axes.
     */
    static final LatLng KOLKATA = new LatLng(22.572646, 88.363895);
    static final LatLng INDIA = new LatLng(21.146633, 79.088860);

    /**
     * Both values are 1, so the default already meets the minimum. If MIN_BOOK_TIME is raised,
     * DEFAULT_BOOK_TIME has to be raised with it, or the default will fall below the minimum.
     */
    static final int MIN_BOOK_TIME = 1;
    static final int DEFAULT_BOOK_TIME = 1;

    // Region ids
    static final String REGION_KOLKATA = "0";
    /**
     * Region ids are Strings, so compare them with equals(): == can be false for two equal strings
     * built at run time. The values are not consecutive (0, 1, 6), and -1 stands for an invalid
     * region.
     */
    static final String REGION_HYDERABAD = "1";
    static final String REGION_DELHI = "6";
    static final String REGION_INVALID = "-1";

    /**
     * Only 0 and 1 are defined, so any other stored gear value matches neither GEAR_MANUAL nor
     * GEAR_AUTO.
     */
    static final int GEAR_MANUAL = 0;
    static final int GEAR_AUTO = 1;

    // Requests
    static final int LOCATION_PERMISSION_REQUEST = 99;
    /**
     * Results are matched to requests by value alone, so each request code here must stay
     * different from the others. The current values 99, 999, 1, 145, 10, 103 and 763 are all
     * distinct.
     */
    static final int LOCATION_SETTINGS_CHECK = 999;
    static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    static final int LOCATION_REQUEST = 145;
    static final int PLAY_SERVICES_UPDATE = 10;
    static final int UPDATE_REQUEST = 103;
    static final int PAYMENT_SELECT_OPTION = 763;

    // Trip statuses
    static final int TRIP_STOPPED = 0;
    /**
     * Trip status codes run from 0 to 7 with no gaps or repeats, so a switch can cover every
     * status. TRIP_STOPPED is 0, which is also the default value of an int field, so an int field
     * that is never assigned reads as stopped.
     */
    static final int TRIP_STOP_PIC = 1;
    static final int TRIP_REACHED_DEST = 2;
    static final int TRIP_STARTED = 3;
    static final int TRIP_START_PIC = 4;
    static final int TRIP_REACHED_SRC = 5;
    static final int TRIP_INIT = 6;
    static final int TRIP_DISPLAY = 7;

    // Trip type
    static final int TRIP_TYPE_ROUND = 1;
    /**
     * Trip type codes run from 1 to 6, so 0, the default value of an int field, matches no trip
     * type.
     */
    static final int TRIP_TYPE_OUTSTATION_ROUND = 2;
    static final int TRIP_TYPE_ONEWAY = 3;
    static final int TRIP_TYPE_MINI_OUTSTATION_ROUND = 4;
    static final int TRIP_TYPE_OUTSTATION_ONE_WAY = 5;
    static final int TRIP_TYPE_MINI_OUTSTATION_ONE_WAY = 6;

    // Intervals
    static final int ONGOING_TRIP_DETAILS_FETCH_DELAY = 60000;

    // Payment Type
    static final int PAYMENT_TYPE_CASH = 0; // payment by cash
    /**
     * CashActivity compares the stored default with PAYMENT_TYPE_CASH, so any other stored value,
     * including 1, shows cash as not selected.
     */
    static final int PAYMENT_TYPE_D4M_CREDIT = 1; // payment by d4m credit

    /**
     * These are the southwest and northeast corners of a box but not a LatLngBounds object. Their
     * order suits one: latitude 6.4627 < 35.5134, and longitude 68.1097 < 97.3954, so the box does
     * not wrap across the 180° meridian.
     */
    static final LatLng SW_BOUNDS_INDIA = new LatLng(6.4626999, 68.1097);
    static final LatLng NE_BOUNDS_INDIA = new LatLng(35.513327, 97.39535869999999);

    // Custom tabs
    private static final String ACTION_CUSTOM_TABS_CONNECTION =
            "android.support.customtabs.action.CustomTabsService";
    /**
     * This package name goes with the Custom Tabs service action string above. That action string
     * is private, so only code inside this class can read it.
     */
    static final String STABLE_PACKAGE = "com.android.chrome";

    /**
     * Vertices of an outline, each given as latitude then longitude, as the LatLng constructor
     * takes them. Entries are in path order, so moving or inserting a point in the wrong place
     * changes the traced shape. The trailing comma after the last entry is legal in a Java array
     * initializer.
     */
    static final LatLng[] KOLKATA_BOUNDARY_LAT_LNGS = new LatLng[]{
            new LatLng(22.770349, 88.337543),
            new LatLng(22.771932, 88.369815),
            new LatLng(22.774464, 88.403461),
            new LatLng(22.770349, 88.413417),
            new LatLng(22.7656, 88.429553),
            new LatLng(22.752303, 88.458392),
            new LatLng(22.740905, 88.477275),
            new LatLng(22.731406, 88.497188),
            new LatLng(22.725072, 88.508518),
            new LatLng(22.716205, 88.510234),
            new LatLng(22.709871, 88.507144),
            new LatLng(22.706071, 88.494785),
            new LatLng(22.693937, 88.482501),
            new LatLng(22.681183, 88.481312),
            new LatLng(22.673981, 88.479583),
            new LatLng(22.664477, 88.475463),
            new LatLng(22.658140, 88.472030),
            new LatLng(22.648794, 88.475806),
            new LatLng(22.643915, 88.488681),
            new LatLng(22.630923, 88.494517),
            new LatLng(22.617022, 88.504486),
            new LatLng(22.603632, 88.492492),
            new LatLng(22.593410, 88.495925),
            new LatLng(22.583346, 88.500732),
            new LatLng(22.577323, 88.497127),
            new LatLng(22.574467, 88.499190),
            new LatLng(22.574982, 88.505112),
            new LatLng(22.574269, 88.512236),
            new LatLng(22.569870, 88.517729),
            new LatLng(22.563410, 88.514811),
            new LatLng(22.558921, 88.516986),
            new LatLng(22.551232, 88.513639),
            new LatLng(22.556187, 88.495700),
            new LatLng(22.561576, 88.484456),
            new LatLng(22.555675, 88.476684),
            new LatLng(22.538553, 88.471706),
            new LatLng(22.527137, 88.465870),
            new LatLng(22.514451, 88.457630),
            new LatLng(22.513183, 88.442524),
            new LatLng(22.490980, 88.433597),
            new LatLng(22.470994, 88.439777),
            new LatLng(22.419272, 88.453510),
            new LatLng(22.401722, 88.442688),
            new LatLng(22.366168, 88.446465),
            new LatLng(22.347117, 88.438568),
            new LatLng(22.346799, 88.430672),
            new LatLng(22.351562, 88.421059),
            new LatLng(22.366803, 88.400116),
            new LatLng(22.419488, 88.343663),
            new LatLng(22.446779, 88.285298),
            new LatLng(22.500077, 88.229680),
            new LatLng(22.538114, 88.242181),
            new LatLng(22.550005, 88.239050),
            new LatLng(22.560468, 88.240080),
            new LatLng(22.561895, 88.249693),
            new LatLng(22.561736, 88.255358),
            new LatLng(22.559834, 88.258791),
            new LatLng(22.557298, 88.264456),
            new LatLng(22.556981, 88.267717),
            new LatLng(22.557615, 88.273039),
            new LatLng(22.560785, 88.292437),
            new LatLng(22.563854, 88.299228),
            new LatLng(22.567104, 88.302360),
            new LatLng(22.571146, 88.304850),
            new LatLng(22.571384, 88.307167),
            new LatLng(22.572930, 88.314291),
            new LatLng(22.578992, 88.323346),
            new LatLng(22.586323, 88.324548),
            new LatLng(22.592780, 88.326220),
            new LatLng(22.599000, 88.325662),
            new LatLng(22.602487, 88.327078),
            new LatLng(22.607388, 88.329218),
            new LatLng(22.613647, 88.333080),
            new LatLng(22.621241, 88.332671),
            new LatLng(22.631077, 88.336563),
            new LatLng(22.653098, 88.334332),
            new LatLng(22.661811, 88.340511),
            new LatLng(22.666563, 88.347550),
            new LatLng(22.671849, 88.355204),
            new LatLng(22.677867, 88.358466),
            new LatLng(22.688162, 88.363272),
            new LatLng(22.698928, 88.362646),
            new LatLng(22.709221, 88.362131),
            new LatLng(22.719514, 88.360758),
            new LatLng(22.727114, 88.358183),
            new LatLng(22.735980, 88.361788),
            new LatLng(22.745796, 88.363505),
            new LatLng(22.754661, 88.355437),
            new LatLng(22.761309, 88.345137),
            new LatLng(22.769436, 88.336820),
    };

    /**
     * This array has the same layout as the Kolkata outline: latitude–longitude vertices in path
     * order. Its last entry is a different point from its first.
     */
    static final LatLng[] DELHI_BOUNDARY_LAT_LNGS = new LatLng[]{
            new LatLng(28.3986488, 76.9647217),
            new LatLng(28.3926085, 76.9633484),
            new LatLng(28.3756938, 76.9729614),
            new LatLng(28.3660270, 76.9866943),
            new LatLng(28.3599848, 77.0127869),
            new LatLng(28.3575679, 77.0443726),
            new LatLng(28.3539423, 77.0690918),
            new LatLng(28.3515252, 77.0924377),
            new LatLng(28.3793186, 77.0938110),
            new LatLng(28.4034808, 77.1047974),
            new LatLng(28.4143520, 77.1295166),
            new LatLng(28.3974408, 77.1459961),
            new LatLng(28.3901923, 77.1844482),
            new LatLng(28.3889841, 77.2270203),
            new LatLng(28.4191833, 77.2462463),
            new LatLng(28.4336758, 77.2654724),
            new LatLng(28.4046888, 77.2695923),
            new LatLng(28.3684438, 77.2764587),
            new LatLng(28.3382301, 77.2888184),
            new LatLng(28.3019625, 77.2860718),
            new LatLng(28.2922890, 77.3135376),
            new LatLng(28.3031716, 77.3492432),
            new LatLng(28.3080079, 77.3725891),
            new LatLng(28.3297688, 77.3767090),
            new LatLng(28.3442736, 77.3794556),
            new LatLng(28.3611933, 77.3808289),
            new LatLng(28.3926085, 77.3794556),
            new LatLng(28.4252221, 77.3725891),
            new LatLng(28.4457514, 77.3492432),
            new LatLng(28.4674841, 77.3368835),
            new LatLng(28.4843841, 77.3410034),
            new LatLng(28.4904192, 77.3657227),
            new LatLng(28.4529961, 77.4357605),
            new LatLng(28.4240144, 77.4975586),
            new LatLng(28.3877760, 77.5112915),
            new LatLng(28.3430649, 77.5332642),
            new LatLng(28.3563594, 77.5538635),
            new LatLng(28.3793186, 77.5607300),
            new LatLng(28.3998568, 77.5827026),
            new LatLng(28.4276375, 77.6033020),
            new LatLng(28.4457514, 77.6156616),
            new LatLng(28.4602404, 77.5991821),
            new LatLng(28.4457514, 77.5923157),
            new LatLng(28.4662768, 77.5689697),
            new LatLng(28.4988677, 77.5469971),
            new LatLng(28.5145561, 77.5387573),
            new LatLng(28.5411002, 77.5112915),
            new LatLng(28.5495447, 77.4948120),
            new LatLng(28.5760801, 77.4769592),
            new LatLng(28.5941685, 77.4687195),
            new LatLng(28.6074314, 77.4591064),
            new LatLng(28.6182816, 77.4563599),
            new LatLng(28.6243090, 77.4508667),
            new LatLng(28.6267199, 77.4851990),
            new LatLng(28.6387734, 77.4755859),
            new LatLng(28.6556460, 77.4824524),
            new LatLng(28.6701060, 77.4948120),
            new LatLng(28.6773353, 77.5071716),
            new LatLng(28.6845641, 77.4769592),
            new LatLng(28.6966109, 77.4604797),
            new LatLng(28.7098608, 77.4481201),
            new LatLng(28.7182917, 77.4398804),
            new LatLng(28.7158830, 77.4261475),
            new LatLng(28.7134742, 77.4014282),
            new LatLng(28.7146786, 77.3712158),
            new LatLng(28.7231091, 77.3519897),
            new LatLng(28.7496006, 77.3519897),
            new LatLng(28.7772890, 77.3519897),
            new LatLng(28.7929358, 77.3519897),
            new LatLng(28.7965462, 77.3382568),
            new LatLng(28.7905287, 77.3245239),
            new LatLng(28.7953428, 77.3066711),
            new LatLng(28.8073769, 77.2833252),
            new LatLng(28.8182063, 77.2654724),
            new LatLng(28.8049701, 77.2586060),
            new LatLng(28.8121901, 77.2366333),
            new LatLng(28.8121901, 77.2105408),
            new LatLng(28.8001566, 77.1926880),
            new LatLng(28.7881217, 77.1762085),
            new LatLng(28.7881217, 77.1624756),
            new LatLng(28.8145966, 77.1459961),
            new LatLng(28.8157999, 77.1212769),
            new LatLng(28.8049701, 77.0965576),
            new LatLng(28.7977497, 77.0800781),
            new LatLng(28.7857145, 77.0608521),
            new LatLng(28.7664553, 77.0512390),
            new LatLng(28.7423763, 77.0416260),
            new LatLng(28.7279262, 77.0251465),
            new LatLng(28.7002247, 77.0169067),
            new LatLng(28.6592612, 77.0169067),
            new LatLng(28.6267199, 77.0320129),
            new LatLng(28.6098426, 77.0388794),
            new LatLng(28.6001973, 77.0169067),
            new LatLng(28.5688438, 77.0361328),
            new LatLng(28.5495447, 77.0416260),
            new LatLng(28.5483384, 77.0223999),
            new LatLng(28.5495447, 77.0004272),
            new LatLng(28.5435130, 76.9812012),
            new LatLng(28.5266224, 76.9592285),
            new LatLng(28.5073156, 76.9592285),
            new LatLng(28.4880052, 76.9537354),
            new LatLng(28.4662768, 76.9413757),
            new LatLng(28.4409214, 76.9400024),
            new LatLng(28.4167677, 76.9564819),
    };

    /**
     * This array is built like the two boundary arrays, even though its name lacks BOUNDARY.
     * Values carry seven decimal places; 0.0000001° of latitude is about one centimetre, so small
     * rounding barely moves the edges.
     */
    static final LatLng[] HYDERABAD_LAT_LNGS = new LatLng[]{
            new LatLng(17.2273192, 78.3760070),
            new LatLng(17.1958534, 78.3883666),
            new LatLng(17.1984757, 78.3993530),
            new LatLng(17.1932310, 78.4158325),
            new LatLng(17.1945422, 78.4295654),
            new LatLng(17.1906086, 78.4515380),
            new LatLng(17.1945422, 78.4680175),
            new LatLng(17.1984757, 78.4858703),
            new LatLng(17.2115870, 78.4927368),
            new LatLng(17.2273192, 78.5009765),
            new LatLng(17.2391175, 78.5119628),
            new LatLng(17.2522258, 78.5366821),
            new LatLng(17.2561581, 78.5531616),
            new LatLng(17.2614011, 78.5820007),
            new LatLng(17.2758185, 78.5929870),
            new LatLng(17.2980977, 78.6039733),
            new LatLng(17.3046498, 78.6341857),
            new LatLng(17.3112018, 78.6492919),
            new LatLng(17.3334767, 78.6630248),
            new LatLng(17.3505086, 78.6767578),
            new LatLng(17.3898070, 78.6822509),
            new LatLng(17.4199300, 78.6698913),
            new LatLng(17.4317160, 78.6534118),
            new LatLng(17.4343350, 78.6286926),
            new LatLng(17.4500481, 78.6396789),
            new LatLng(17.4709969, 78.6465454),
            new LatLng(17.4867069, 78.6355590),
            new LatLng(17.5102694, 78.6273193),
            new LatLng(17.5155050, 78.6012268),
            new LatLng(17.5181228, 78.5778808),
            new LatLng(17.5403725, 78.5655212),
            new LatLng(17.5573851, 78.5394287),
            new LatLng(17.5626194, 78.5133361),
            new LatLng(17.5678536, 78.4968566),
            new LatLng(17.5717791, 78.4831237),
            new LatLng(17.5743961, 78.4680175),
            new LatLng(17.5809384, 78.4515380),
            new LatLng(17.5887888, 78.4281921),
            new LatLng(17.5940222, 78.4048461),
            new LatLng(17.5835552, 78.3842468),
            new LatLng(17.5704706, 78.3718872),
            new LatLng(17.5665451, 78.3444213),
            new LatLng(17.5586937, 78.3142089),
            new LatLng(17.5521506, 78.2730102),
            new LatLng(17.5521506, 78.2482910),
            new LatLng(17.5469160, 78.2290649),
            new LatLng(17.5181228, 78.2194518),
            new LatLng(17.5076515, 78.2304382),
            new LatLng(17.4945614, 78.2345580),
            new LatLng(17.4709969, 78.2400512),
            new LatLng(17.4500481, 78.2427978),
            new LatLng(17.4369539, 78.2524108),
            new LatLng(17.4107627, 78.2688903),
            new LatLng(17.4068337, 78.3114623),
            new LatLng(17.4042143, 78.3361816),
            new LatLng(17.3871874, 78.3430480),
            new LatLng(17.3649190, 78.3471679),
            new LatLng(17.3609890, 78.3471679),
            new LatLng(17.3347869, 78.3540344),
            new LatLng(17.3138225, 78.3636474),
            new LatLng(17.2758185, 78.3718872),
            new LatLng(17.2535366, 78.3691406),
            new LatLng(17.2404284, 78.3677673)
    };

    /**
     * These corners are used only by BOUNDS_KOLKATA below. Static fields are initialised in
     * textual order, so these lines must stay above it: if they were moved below and read through
     * the class name, they would still be null when the LatLngBounds is built.
     */
    private static final LatLng SW_BOUNDS_KOLKATA = new LatLng(22.3436288, 88.1165879);
    private static final LatLng NE_BOUNDS_KOLKATA = new LatLng(23.0083628, 88.5428696);

    /**
     * LatLngBounds rejects a southwest latitude above the northeast latitude, and an exception
     * here would make class initialisation fail with ExceptionInInitializerError. The values
     * 22.3436 ≤ 23.0084 pass this check. Longitudes 88.1166 < 88.5429 keep the box from wrapping
     * across the 180° meridian.
     */
    static final LatLngBounds BOUNDS_KOLKATA = new LatLngBounds(SW_BOUNDS_KOLKATA, NE_BOUNDS_KOLKATA);
}
