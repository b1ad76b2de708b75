#!/usr/bin/env bash
# Android build step, run by Maven (exec-maven-plugin) in generate-sources.
# Usage: android-build.sh <project dir> <build dir>
# - unpacks each AAR copied by maven-dependency-plugin (runtime ones into <build>/classes,
#   test-only ones into <build>/test-classes); unchanged AARs are not unpacked again,
# - rewrites the aapt2 spellings that Debian's aapt (v1) does not know in the unpacked res copies,
# - runs aapt once over the app's res and every AAR's res: R sources and <build>/resources.ap_,
# - writes Robolectric's com/android/tools/test_config.properties into <build>/test-classes.
set -euo pipefail

base=$(cd "$1" && pwd)
out=$2
mkdir -p "$out"
out=$(cd "$out" && pwd)

pkg=com.nastylion.itheorie
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
classes=$out/classes
test_classes=$out/test-classes
work=$out/aar-unpacked
gen=$out/generated-sources/r
gen_tmp=$out/aapt-r
assets=$out/assets-merged

for tool in aapt unzip; do
    command -v "$tool" >/dev/null || { echo "android-build: $tool is missing (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-build: $framework is missing (apt-get install android-framework-res)" >&2; exit 1; }

mkdir -p "$classes" "$test_classes" "$work" "$gen"

# aapt v1 does not know three aapt2 spellings; rewrite them in an unpacked res copy
fix_res() {
    local res=$1
    find "$res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's#</id>#</item>#g' \
        -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*"[[:space:]]+(name="android:)/<attr \1/g'
    find "$res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's/"@id\//"@+id\//g'
}

# unpack one AAR; $2 is where its classes go
unpack() {
    local aar=$1 dest=$2 name dir stamp probe jar
    name=$(basename "$aar" .aar)
    dir=$work/$name
    stamp=$work/$name.stamp
    # the stamp holds one unpacked class file: skip when the AAR is unchanged and its classes still stand
    if [ -f "$stamp" ] && [ "$stamp" -nt "$aar" ]; then
        probe=$(cat "$stamp")
        if [ -z "$probe" ] || [ -f "$probe" ]; then return 0; fi
    fi
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    probe=
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$dest"
        [ -n "$probe" ] || probe=$(unzip -Z1 "$jar" | grep -m1 '\.class$' | sed "s#^#$dest/#" || true)
    done
    if [ -d "$dir/res" ]; then fix_res "$dir/res"; fi
    echo "$probe" > "$stamp"
}

runtime_aars=()
shopt -s nullglob
for aar in "$out"/aars/runtime/*.aar; do
    unpack "$aar" "$classes"
    runtime_aars+=("$aar")
done
for aar in "$out"/aars/test/*.aar; do
    [ -f "$out/aars/runtime/$(basename "$aar")" ] && continue
    unpack "$aar" "$test_classes"
done

# resources: the app's first (leftmost wins), then every runtime AAR's; assets merged, the app's last
res_args=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
extra=
rm -rf "$assets"
mkdir -p "$assets"
for aar in "${runtime_aars[@]}"; do
    dir=$work/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
        p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$p" ] && [ "$p" != "$pkg" ] && extra="${extra:+$extra:}$p"
    fi
    [ -d "$dir/assets" ] && cp -a "$dir/assets/." "$assets/"
done
[ -d "$base/src/main/assets" ] && cp -a "$base/src/main/assets/." "$assets/"

rm -rf "$gen_tmp"
mkdir -p "$gen_tmp"
aapt package -f -m --auto-add-overlay \
    -M "$manifest" \
    "${res_args[@]}" \
    -A "$assets" \
    -I "$framework" \
    -J "$gen_tmp" \
    --custom-package "$pkg" \
    --extra-packages "$extra" \
    -F "$out/resources.ap_"

# copy only changed R sources, so the compiler's incremental check is not tripped needlessly
(cd "$gen_tmp" && find . -name '*.java') | while read -r f; do
    if ! cmp -s "$gen_tmp/$f" "$gen/$f"; then
        mkdir -p "$(dirname "$gen/$f")"
        cp "$gen_tmp/$f" "$gen/$f"
    fi
done
(cd "$gen" && find . -name '*.java') | while read -r f; do
    [ -f "$gen_tmp/$f" ] || rm -f "$gen/$f"
done

# Robolectric's binary resources
mkdir -p "$test_classes/com/android/tools"
cat > "$test_classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOF
