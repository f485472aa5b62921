#!/usr/bin/env bash
# Does for Maven what the Android build would: unpacks the classes of the AARs that Maven copied
# into target/aar (main ones into target/classes, test ones into target/test-classes), makes R
# and the resource table with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for scope in main test; do
    out="$t/classes"
    [ "$scope" = test ] && out="$t/test-classes"
    for aar in "$t/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        d="$t/aar-x/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" && rm -rf "$out/META-INF"
        if [ "$scope" = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/app.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=measure.camera.plus\n' \
    "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
