#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path, and makes every R class and
# target/resources.ap_ with one run of Debian's aapt.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
manifest=$base/src/main/AndroidManifest.xml
res=$base/src/main/res
assets=$base/src/main/assets
framework=/usr/share/android-framework-res/framework-res.apk
# The project's own R packages besides the manifest's; the four hand-made R classes are not made here.
own_packages=com.common.lib:com.common.lib.nav_bar:com.common.widgets.recycler:com.common.widgets.emptyview:com.common.widgets.filebrowser:com.example.emoji_library:com.seltarix.lockscreen

stamp=$target/android-res.stamp
sum=$( (ls -l "$target"/aars/*/ "$0"; find "$res" "$assets" "$manifest" -type f -printf '%p %T@ %s\n' 2>/dev/null || true) | sort | md5sum)
if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$sum" ] && [ -d "$target/generated-sources/r" ] \
        && [ -d "$target/classes/android/support" ]; then
    exit 0
fi

unjar() { # $1 jar, $2 folder; unzip's 11 means nothing was left to take
    unzip -qo "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]
}

res_args=(-S "$res")
packages=$own_packages
for scope in main test; do
    classes=$target/classes
    [ $scope = test ] && classes=$target/test-classes
    mkdir -p "$classes"
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        # the test folder holds the runtime AARs too
        [ $scope = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
        dir=$target/aars/unpacked/$name
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unjar "$dir/classes.jar" "$classes"
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unjar "$jar" "$classes"
        done
        [ $scope = main ] || continue
        # androidx resources clash with the support library's attributes
        case $name in androidx.*) ;; *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;; esac
        if [ -s "$dir/R.txt" ]; then
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            [ -n "$pkg" ] && packages=$packages:$pkg
        fi
    done
done

asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-crunch -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$packages"
# the tree holds its own com.belrador.letterchat.Manifest (the C2D_MESSAGE permission)
rm -f "$target/generated-sources/r/com/belrador/letterchat/Manifest.java"
echo "$sum" > "$stamp"
