#!/system/bin/sh
# Stand-in: rewriting the framework's resource table would outgrow all its callers, so this only
# stores the text of DATA/pulldown_text in /system/framework/framework-res.apk, as its entry
# pulldown_text. It fails when either file is missing.
DATA=/data/data/com.valdaza.roottools/files
FRAMEWORK=/system/framework/framework-res.apk
[ -f $DATA/pulldown_text ] || { echo "No pulldown text saved"; exit 1; }
[ -f $FRAMEWORK ] || { echo "$FRAMEWORK not found"; exit 1; }
cd $DATA && zip -q $FRAMEWORK pulldown_text && echo "Set the pulldown text"
