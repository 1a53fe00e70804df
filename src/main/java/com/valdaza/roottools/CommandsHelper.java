package com.valdaza.roottools;

/**
 * Class to store the commands for the different options
 * 
 *
 */
public class CommandsHelper {

	/**
	 * The trailing slash is needed because ROOTTOOLS appends the script name directly.
	 */
	public static final String DATA = "/data/data/com.valdaza.roottools/files/";
	/**
	 * The script is run through sh, so it must be readable but need not be marked executable.
	 */
	public static final String ROOTTOOLS = "sh " + DATA + "roottools.sh";

	/**
	 * The same position in BACKUP and RESTORE selects the same flag (-a, -nd, -c, -b, -f). Only
	 * the first three backup entries also pass -r.
	 */
	private static final String[] BACKUP = {
			ROOTTOOLS + " bkapps -r -a",
			ROOTTOOLS + " bkapps -r -nd",
			ROOTTOOLS + " bkapps -r -c",
			ROOTTOOLS + " bkapps -b",
			ROOTTOOLS + " bkapps -f"
	};
	
	private static final String[] RESTORE = {
			ROOTTOOLS + " rstapps -a",
			ROOTTOOLS + " rstapps -nd",
			ROOTTOOLS + " rstapps -c",
			ROOTTOOLS + " rstapps -b",
			ROOTTOOLS + " rstapps -f"
	};
	
	private static final String[] FONTS = {
			ROOTTOOLS + " load fs antipasto no_menu",
			ROOTTOOLS + " load fs applegaramound no_menu",
			ROOTTOOLS + " load fs arial no_menu",
			ROOTTOOLS + " load fs bloody no_menu",
			ROOTTOOLS + " load fs bonzai no_menu",
			ROOTTOOLS + " load fs broadway no_menu",
			ROOTTOOLS + " load fs comic no_menu",
			ROOTTOOLS + " load fs conforaa no_menu",
			ROOTTOOLS + " load fs corsiva no_menu",
			ROOTTOOLS + " load fs corier no_menu",
			ROOTTOOLS + " load fs defused no_menu",
			ROOTTOOLS + " load fs dejavu no_menu",
			ROOTTOOLS + " load fs dogtown no_menu",
			ROOTTOOLS + " load fs droid no_menu",
			ROOTTOOLS + " load fs frontier no_menu",
			ROOTTOOLS + " load fs gangsta no_menu",
			ROOTTOOLS + " load fs haze no_menu",
			ROOTTOOLS + " load fs infected no_menu",
			ROOTTOOLS + " load fs newspaper no_menu",
			ROOTTOOLS + " load fs purisa no_menu",
			ROOTTOOLS + " load fs sawasdee no_menu",
			ROOTTOOLS + " load fs stock no_menu",
			ROOTTOOLS + " load fs times no_menu",
			ROOTTOOLS + " load fs trebuchet no_menu",
			ROOTTOOLS + " load fs zegoe no_menu",
			ROOTTOOLS + " load fs zegoelight no_menu"
	};
	
	/**
	 * Index 0 turns ads on, index 1 turns them off.
	 */
	private static final String[] ADS = {
			ROOTTOOLS + " ads on",
			ROOTTOOLS + " ads off"
	};
 
	/**
	 * Index 0 is not a setting. It queries the ro.telephony.call_ring.delay line in
	 * /system/build.prop, so the selectable delays start at index 1, e.g. index 3 gives 1500.
	 */
	private static final String[] RINGDELAY = {
			ROOTTOOLS + " setprops getprops /system/build.prop ro.telephony.call_ring.delay=",
			ROOTTOOLS + " setprops ringdelay 2250",
			ROOTTOOLS + " setprops ringdelay 2000",
			ROOTTOOLS + " setprops ringdelay 1500",
			ROOTTOOLS + " setprops ringdelay 1000",
			ROOTTOOLS + " setprops ringdelay 750",
			ROOTTOOLS + " setprops ringdelay 3000"
	};
	
	/**
	 * Index 0 reads dalvik.vm.heapsize. Index 1 sets 12m, and each later index adds 2m, up to 36m
	 * at index 13.
	 */
	private static final String[] VMHEAP = {
			ROOTTOOLS + " setprops getprops /system/build.prop dalvik.vm.heapsize=",
			ROOTTOOLS + " setprops vmheap 12m",
			ROOTTOOLS + " setprops vmheap 14m",
			ROOTTOOLS + " setprops vmheap 16m",
			ROOTTOOLS + " setprops vmheap 18m",
			ROOTTOOLS + " setprops vmheap 20m",
			ROOTTOOLS + " setprops vmheap 22m",
			ROOTTOOLS + " setprops vmheap 24m",
			ROOTTOOLS + " setprops vmheap 26m",
			ROOTTOOLS + " setprops vmheap 28m",
			ROOTTOOLS + " setprops vmheap 30m",
			ROOTTOOLS + " setprops vmheap 32m",
			ROOTTOOLS + " setprops vmheap 34m",
			ROOTTOOLS + " setprops vmheap 36m"
	};
	
	/**
	 * Index 0 reads windowsmgr.max_events_per_sec. Indices 1 to 5 set 65 down to 45 in steps of 5.
	 */
	private static final String[] MAXEVENTS = {
			ROOTTOOLS + " setprops getprops /system/build.prop windowsmgr.max_events_per_sec=",
			ROOTTOOLS + " setprops maxevents 65",
			ROOTTOOLS + " setprops maxevents 60",
			ROOTTOOLS + " setprops maxevents 55",
			ROOTTOOLS + " setprops maxevents 50",
			ROOTTOOLS + " setprops maxevents 45"
	};
	
	/**
	 * Index 0 reads mot.proximity.delay, and the delays run from 450 at index 1 down to 100 at
	 * index 9. Callers select by position, so removing or reordering an entry shifts every later
	 * choice.
	 */
	private static final String[] PROXIMITYDELAY = {
			ROOTTOOLS + " setprops getprops /system/build.prop mot.proximity.delay=",
			ROOTTOOLS + " setprops proximity 450",
			ROOTTOOLS + " setprops proximity 400",
			ROOTTOOLS + " setprops proximity 350",
			ROOTTOOLS + " setprops proximity 300",
			ROOTTOOLS + " setprops proximity 250",
			ROOTTOOLS + " setprops proximity 250",
			ROOTTOOLS + " setprops proximity 200",
			ROOTTOOLS + " setprops proximity 150",
			ROOTTOOLS + " setprops proximity 100"
	};
 
	/**
	 * This table has no query entry. Each even index turns a feature off and the odd index after
	 * it turns it on, e.g. 4 is metaoff and 5 is metaon.
	 */
	private static final String[] STAGEFRIGHT = {
			ROOTTOOLS + " setprops stagefright httpoff",
			ROOTTOOLS + " setprops stagefright httpon",
			ROOTTOOLS + " setprops stagefright scanoff",
			ROOTTOOLS + " setprops stagefright scanon",
			ROOTTOOLS + " setprops stagefright metaoff",
			ROOTTOOLS + " setprops stagefright metaon",
			ROOTTOOLS + " setprops stagefright playeroff",
			ROOTTOOLS + " setprops stagefright playeron"
	};

	/**
	 * The query key is single-quoted so that the shell passes "wifi.supplicant_scan_interval = "
	 * to the script as one argument, spaces included. As in the other property tables, index 0 is
	 * this read-only query and the intervals start at index 1.
	 */
	private static final String[] WIFISCAN = {
			ROOTTOOLS + " setprops getprops /system/build.prop 'wifi.supplicant_scan_interval = '",
			ROOTTOOLS + " setprops wifiscan 30",
			ROOTTOOLS + " setprops wifiscan 45",
			ROOTTOOLS + " setprops wifiscan 60",
			ROOTTOOLS + " setprops wifiscan 90",
			ROOTTOOLS + " setprops wifiscan 120",
			ROOTTOOLS + " setprops wifiscan 120",
			ROOTTOOLS + " setprops wifiscan 180"
	};
	
	/**
	 * Index 0 reads ro.sf.lcd_density. Index 1 sets 240, and indices 2 to 11 step from 190 to 280
	 * by 10.
	 */
	private static final String[] LCD_DENSITY = {
			ROOTTOOLS + " setprops getprops /system/build.prop ro.sf.lcd_density=",
			ROOTTOOLS + " setprops density 240",
			ROOTTOOLS + " setprops density 190",
			ROOTTOOLS + " setprops density 200",
			ROOTTOOLS + " setprops density 210",
			ROOTTOOLS + " setprops density 220",
			ROOTTOOLS + " setprops density 230",
			ROOTTOOLS + " setprops density 240",
			ROOTTOOLS + " setprops density 250",
			ROOTTOOLS + " setprops density 260",
			ROOTTOOLS + " setprops density 270",
			ROOTTOOLS + " setprops density 280"
	};
	
	/**
	 * Index 0 reads ro.mot.buttonlight.timeout, index 1 turns the light off and index 2 turns it
	 * on.
	 */
	private static final String[] BUTTONLIGHT = {
			ROOTTOOLS + " setprops getprops /system/build.prop ro.mot.buttonlight.timeout=",
			ROOTTOOLS + " setprops buttonlight off",
			ROOTTOOLS + " setprops buttonlight on"
	};
	
	private static final String[] MANAGE_CACHE = {
			ROOTTOOLS + " cache -rmdata",
			ROOTTOOLS + " cache -rmsd",
			ROOTTOOLS + " cache -mvsd",
			ROOTTOOLS + " cache -mvdata"
	};

	/**
	 * Indices 0 to 3 free 25mb to 100mb in 25mb steps.
	 */
	private static final String[] FREEMEMORY = {
			ROOTTOOLS + " freemem 25mb",
			ROOTTOOLS + " freemem 50mb",
			ROOTTOOLS + " freemem 75mb",
			ROOTTOOLS + " freemem 100mb"
	};

	private static final String[] OTHER = {
			ROOTTOOLS + " clean market",
			ROOTTOOLS + " fixperms",
			ROOTTOOLS + " sysrw",
			ROOTTOOLS + " sysro",
			ROOTTOOLS + " symlink -bb",
			ROOTTOOLS + " zipalign_apks"
	};
	
	/**
	 * Returns the backup command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdBackup(int val)
	{
		// There is no range check, so a val below 0 or not below the array length throws
		// ArrayIndexOutOfBoundsException. Every cmd method below behaves the same way.
		return BACKUP[val];
	}
	
	/**
	 * Returns the restore command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdRestore(int val)
	{
		return RESTORE[val];
	}
	
	/**
	 * Returns the fonts command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdFonts(int val)
	{
		return FONTS[val];
	}
	
	/**
	 * Returns the ADS command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdAds(int val)
	{
		return ADS[val];
	}
	
	/**
	 * Returns the ringdelay command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdRingDelay(int val)
	{
		return RINGDELAY[val];
	}
	
	/**
	 * Returns the vmheap command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdVmHeap(int val)
	{
		return VMHEAP[val];
	}

	/**
	 * Returns the maxevents command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdMaxEvents(int val)
	{
		return MAXEVENTS[val];
	}
	
	/**
	 * Returns the proximity command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdProximityDelay(int val)
	{
		return PROXIMITYDELAY[val];
	}

	/**
	 * Returns the StageFright command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdStageFright(int val)
	{
		return STAGEFRIGHT[val];
	}

	/**
	 * Returns the wifiscan command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdWifiScan(int val)
	{
		return WIFISCAN[val];
	}
	
	/**
	 * Returns the LCD density command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdLCDDensity(int val)
	{
		return LCD_DENSITY[val];
	}
	
	
	/**
	 * Returns the button light command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdButtonLight(int val)
	{
		return BUTTONLIGHT[val];
	}

	/**
	 * Returns the manage cache command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdManageCache(int val)
	{
		return MANAGE_CACHE[val];
	}
	
	/**
	 * Returns the "free memory" command depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdFreeMemory(int val)
	{
		return FREEMEMORY[val];
	}

	/**
	 * Returns all other commands depending on the location of val
	 * 
	 * @param val
	 * @return
	 */
	public static String cmdOther(int val)
	{
		return OTHER[val];
	}
	
}
