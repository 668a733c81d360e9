#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R and the resources apk with Debian's aapt.
# Called by the Maven build (generate-sources); $1 is the build directory (target).
set -euo pipefail
T=$1
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

# unpack <list file> <class folder>: classes of each AAR into the folder, resources kept apart
unpack() {
    [ -f "$1" ] || return 0
    for aar in $(tr ':' '\n' < "$1"); do
        [ -f "$aar" ] || continue
        n=$((n + 1))
        d="$T/aars/$n"
        mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            # unzip exits 11 on a jar that holds nothing but META-INF
            [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]
        done
        # library assets join the app's, as the Android build merges them
        [ "$2" != "$T/classes" ] || [ ! -d "$d/assets" ] || cp -r "$d/assets/." "$T/assets/"
        if [ "$2" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
            # androidx core is here for PermissionsDispatcher's classes only; its attributes clash
            # with the support library's
            case "$pkg" in androidx.*) continue ;; esac
            RES_ARGS+=(-S "$d/res")
            PACKAGES="${PACKAGES:+$PACKAGES:}$pkg"
        fi
    done
}

n=0
RES_ARGS=()
PACKAGES=""
unpack "$T/aar-main.txt" "$T/classes"
unpack "$T/aar-test.txt" "$T/test-classes"
cp -r "$ROOT/src/main/assets/." "$T/assets/"

aapt package -f -m --auto-add-overlay \
    -M "${MANIFEST:-$ROOT/src/main/AndroidManifest.xml}" \
    -S "$ROOT/src/main/res" "${RES_ARGS[@]}" \
    -A "$T/assets" \
    -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" \
    --extra-packages "$PACKAGES" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.telvodor.taxiexplorer
PROPS
