#!/usr/bin/env bash
# Unpacks the AARs onto the class path and links the app's resources with aapt (Android 10's, from
# Debian): R goes to generated-sources/r, the resource table to resources.ap_, and Robolectric finds
# both through test_config.properties. Usage: build-res.sh TARGET_DIR FRAMEWORK_RES_APK
set -e
T=$1
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    unzip -qo "$a" -d "$T/aar-x/$n"
    out="$T/classes"
    case "$a" in "$T"/test-aars/*) out="$T/test-classes";; esac
    for j in "$T/aar-x/$n"/classes.jar "$T/aar-x/$n"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
    done
    case "$a" in "$T"/test-aars/*) continue;; esac
    if [ -d "$T/aar-x/$n/res" ]; then
        # aapt 10 rejects <id name="x"/> in values files.
        find "$T/aar-x/$n/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        S="$S -S $T/aar-x/$n/res"
        P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar-x/$n/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" -S src/main/res $S \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "${P#:}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.cynorio
PROPS
