#!/bin/sh
# Stand-in for the rooted phone (see README): lays a small Android 2.x phone file tree at the
# absolute paths that the app names, /system, /data, /sd-ext and /sdcard (a link to /mnt/sdcard),
# afresh at each run. The other stand-ins keep their state in /data/stub. A folder that this script
# did not lay (it holds no .phone-tree) is left alone and the run fails.
set -e
STUBS=$(cd "$(dirname "$0")" && pwd)
for dir in /system /data /sd-ext /mnt/sdcard; do
	if [ -e $dir ]; then
		[ -e $dir/.phone-tree ] || { echo "$dir is not a phone tree: left alone" >&2; exit 1; }
		rm -rf $dir
	fi
	mkdir -p $dir
	touch $dir/.phone-tree
done
[ -L /sdcard ] || [ ! -e /sdcard ] || { echo "/sdcard is not a link: left alone" >&2; exit 1; }
ln -sfn /mnt/sdcard /sdcard

cd /system
mkdir -p app bin etc fonts framework media xbin
ln -s /bin/sh bin/sh
ln -s "$STUBS/busybox" xbin/busybox
cat > build.prop <<PROPS
ro.build.version.release=2.2
ro.product.model=Droid
ro.telephony.call_ring.delay=3000
dalvik.vm.heapsize=24m
windowsmgr.max_events_per_sec=55
mot.proximity.delay=450
wifi.supplicant_scan_interval = 15
ro.sf.lcd_density=240
ro.mot.buttonlight.timeout=1
media.stagefright.enable-http=true
media.stagefright.enable-scan=true
media.stagefright.enable-meta=true
media.stagefright.enable-player=true
PROPS
echo "127.0.0.1 localhost" > etc/hosts
echo "stock DroidSans" > fonts/DroidSans.ttf
echo "stock DroidSerif" > fonts/DroidSerif-Regular.ttf

# Packages are zips; apps and the framework hold an uncompressed resources.arsc, unaligned.
tmp=$(mktemp -d)
cd $tmp
echo "320 480 30" > desc.txt
echo "stock frame" > frame.png
zip -q /system/media/bootanimation.zip desc.txt frame.png
echo "resources" > resources.arsc
echo "manifest" > AndroidManifest.xml
apk() { zip -q -0 "$1" AndroidManifest.xml resources.arsc; }
apk /system/framework/framework-res.apk
apk /system/app/Phone.apk
mkdir -p /data/app /data/app-private
apk /data/app/com.example.notes.apk
apk /data/app-private/com.example.paid.apk
cd /
rm -rf $tmp

cd /data
mkdir -p dalvik-cache local/tmp data/com.valdaza.roottools/files data/com.example.notes/shared_prefs \
	data/com.android.vending/cache stub/sys/module/lowmemorykiller/parameters
echo "dex" > dalvik-cache/data@app@com.example.notes.apk@classes.dex
echo "<map />" > data/com.example.notes/shared_prefs/notes.xml
echo "cached" > data/com.android.vending/cache/main.cache
echo ro > stub/system_mount
echo 0 > stub/install_location
: > stub/calls
echo "1536,2048,4096,5120,5632,6144" > stub/sys/module/lowmemorykiller/parameters/minfree
