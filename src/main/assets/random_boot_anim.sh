#!/system/bin/sh
# Installs a boot animation picked at random from those kept on the SD card, with /system
# remounted read/write for it and read-only after.
set -- /sdcard/roottools/goodies/bootanimations/*/bootanimation.zip
[ -f "$1" ] || { echo "No boot animations on the SD card"; exit 1; }
pick=$(( $(busybox od -An -N2 -tu2 /dev/urandom) % $# + 1 ))
eval animation=\"\${$pick}\"
busybox mount -o remount,rw /system && busybox cp -f "$animation" /system/media/bootanimation.zip
result=$?
busybox mount -o remount,ro /system
[ $result -eq 0 ] && echo "Installed $animation"
exit $result
