#!/system/bin/sh
# Root Tools helper, run as root: roottools.sh COMMAND [ARGS]. What it prints is what the app shows;
# a failure exits non-zero.

PROP=/system/build.prop
SD=/sdcard/roottools
BACKUP=$SD/backup
ADHOSTS="ad.doubleclick.net googleads.g.doubleclick.net pagead2.googlesyndication.com admob.com a.admob.com
	media.admob.com ads.mobclix.com ads.mopub.com ads.millennialmedia.com ads.adwhirl.com"

unknown() {
	echo "Unknown option: $*"
	exit 1
}

# info mountPoint|block|whatMount: the type, the block device, and rw or ro of /system.
info() {
	set -- "$1" $(mount | busybox awk '$2 == "/system" { print $1, $3, $4 }')
	[ -n "$2" ] || { echo "/system is not mounted"; exit 1; }
	case $1 in
		mountPoint) echo "$3" ;;
		block) echo "$2" ;;
		whatMount) echo "${4%%,*}" ;;
		*) unknown "$1" ;;
	esac
}

apploc() {
	[ "$1" = current ] || unknown "$1"
	case $(pm getInstallLocation) in
		0*) echo Auto ;;
		1*) echo Internal ;;
		2*) echo External ;;
		*) echo "Unknown install location"; exit 1 ;;
	esac
}

# Replaces build.prop's line for key $1 with $2, or adds it.
setprop() {
	if busybox grep -q "^$1 *=" $PROP; then
		busybox sed -i "s|^$1 *=.*|$2|" $PROP
	else
		echo "$2" >> $PROP
	fi && echo "Set $2"
}

setprops() {
	case $1 in
		getprops) busybox grep "^$3" "$2" || echo "${3%%[ =]*} is not set" ;;
		ringdelay) setprop ro.telephony.call_ring.delay "ro.telephony.call_ring.delay=$2" ;;
		vmheap) setprop dalvik.vm.heapsize "dalvik.vm.heapsize=$2" ;;
		maxevents) setprop windowsmgr.max_events_per_sec "windowsmgr.max_events_per_sec=$2" ;;
		proximity) setprop mot.proximity.delay "mot.proximity.delay=$2" ;;
		wifiscan) setprop wifi.supplicant_scan_interval "wifi.supplicant_scan_interval = $2" ;;
		density) setprop ro.sf.lcd_density "ro.sf.lcd_density=$2" ;;
		buttonlight)
			case $2 in
				off) setprop ro.mot.buttonlight.timeout ro.mot.buttonlight.timeout=0 ;;
				on) setprop ro.mot.buttonlight.timeout ro.mot.buttonlight.timeout=1 ;;
				*) unknown "$2" ;;
			esac ;;
		stagefright)
			case $2 in
				*off) setprop media.stagefright.enable-${2%off} media.stagefright.enable-${2%off}=false ;;
				*on) setprop media.stagefright.enable-${2%on} media.stagefright.enable-${2%on}=true ;;
				*) unknown "$2" ;;
			esac ;;
		*) unknown "$1" ;;
	esac
}

ads() {
	case $1 in
		on) echo "127.0.0.1 localhost" > /system/etc/hosts && echo "Ads are shown" ;;
		off)
			{
				echo "127.0.0.1 localhost"
				for host in $ADHOSTS; do echo "127.0.0.1 $host"; done
			} > /system/etc/hosts && echo "Ads are blocked" ;;
		*) unknown "$1" ;;
	esac
}

cache() {
	case $1 in
		-rmdata) busybox rm -rf /data/dalvik-cache/* && echo "Cleared /data/dalvik-cache" ;;
		-rmsd) busybox rm -rf /sd-ext/dalvik-cache/* && echo "Cleared /sd-ext/dalvik-cache" ;;
		-mvsd)
			[ -L /data/dalvik-cache ] && { echo "The Dalvik cache is on /sd-ext already"; exit 0; }
			busybox mkdir -p /sd-ext/dalvik-cache && busybox cp -a /data/dalvik-cache/. /sd-ext/dalvik-cache/ &&
				busybox rm -rf /data/dalvik-cache && busybox ln -s /sd-ext/dalvik-cache /data/dalvik-cache &&
				echo "Moved the Dalvik cache to /sd-ext" ;;
		-mvdata)
			[ -L /data/dalvik-cache ] || { echo "The Dalvik cache is on /data already"; exit 0; }
			busybox rm /data/dalvik-cache && busybox mkdir /data/dalvik-cache &&
				busybox cp -a /sd-ext/dalvik-cache/. /data/dalvik-cache/ && busybox rm -rf /sd-ext/dalvik-cache &&
				echo "Moved the Dalvik cache to /data" ;;
		*) unknown "$1" ;;
	esac
}

# freemem 25mb|50mb|75mb|100mb: the low memory killer's slots in 4 KiB pages, the last the amount named.
freemem() {
	pages=$((${1%mb} * 256))
	echo "$((pages / 6)),$((pages * 2 / 6)),$((pages * 3 / 6)),$((pages * 4 / 6)),$((pages * 5 / 6)),$pages" \
		> /sys/module/lowmemorykiller/parameters/minfree && echo "Keeping ${1%mb} MB free"
}

clean() {
	[ "$1" = market ] || unknown "$1"
	busybox rm -rf /data/data/com.android.vending/cache/* && echo "Cleared the Market cache"
}

fixperms() {
	for apk in /system/app/*.apk /data/app/*.apk; do
		[ -f "$apk" ] && busybox chmod 644 "$apk"
	done
	for apk in /data/app-private/*.apk; do
		[ -f "$apk" ] && busybox chmod 640 "$apk"
	done
	echo "Fixed permissions"
}

sysrw() {
	busybox mount -o remount,rw /system && echo "Mounted /system read/write"
}

sysro() {
	busybox mount -o remount,ro /system && echo "Mounted /system read-only"
}

symlink() {
	[ "$1" = -bb ] || unknown "$1"
	for applet in $(busybox --list); do
		busybox ln -sf /system/xbin/busybox "/system/xbin/$applet" || exit 1
	done
	echo "Linked the busybox applets in /system/xbin"
}

zipalign_apks() {
	for apk in /data/app/*.apk; do
		[ -f "$apk" ] || continue
		zipalign -c 4 "$apk" > /dev/null 2>&1 && continue
		zipalign -f 4 "$apk" /data/local/tmp/aligned.apk && busybox mv -f /data/local/tmp/aligned.apk "$apk" &&
			echo "Aligned $apk" || exit 1
	done
	echo "Zipalign done"
}

# The backups of bkapps and rstapps: the folder of each kind under BACKUP, then the folders it keeps.
backup_of() {
	case $1 in
		-a) echo "apps_data /data/app /data/app-private /data/data" ;;
		-nd) echo "apps /data/app /data/app-private" ;;
		-c) echo "data /data/data" ;;
		-f) echo "fonts /system/fonts" ;;
		*) exit 1 ;;
	esac
}

bkapps() {
	[ "$1" = -r ] && { clear=1; shift; }
	if [ "$1" = -b ]; then
		busybox mkdir -p $SD && busybox cp -f /system/media/bootanimation.zip $SD/bootanimation_backup.zip &&
			echo "Backed up the boot animation"
		return
	fi
	kind=$(backup_of "$1") || unknown "$1"
	set -- $kind
	dest=$BACKUP/$1
	shift
	[ -n "$clear" ] && busybox rm -rf $dest
	busybox mkdir -p $dest && busybox cp -a "$@" $dest/ && echo "Backed up $* to $dest"
}

rstapps() {
	if [ "$1" = -b ]; then
		[ -f $SD/bootanimation_backup.zip ] || { echo "No boot animation backup found"; exit 1; }
		busybox cp -f $SD/bootanimation_backup.zip /system/media/bootanimation.zip && echo "Restored the boot animation"
		return
	fi
	kind=$(backup_of "$1") || unknown "$1"
	set -- $kind
	src=$BACKUP/$1
	shift
	for dir; do
		[ -d $src/${dir##*/} ] || { echo "No backup of $dir found"; exit 1; }
		busybox cp -a $src/${dir##*/} ${dir%/*}/ || exit 1
	done
	echo "Restored $*"
}

command=$1
[ $# -gt 0 ] && shift
case $command in
	info|apploc|setprops|ads|cache|freemem|clean|fixperms|sysrw|sysro|symlink|zipalign_apks|bkapps|rstapps)
		$command "$@" ;;
	*) unknown "$command" ;;
esac
