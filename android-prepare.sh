#!/usr/bin/env bash
# Called by pom.xml before compiling: unpacks the AARs that Maven copied into target/aars (their
# classes into target/classes, androidx.test's into target/test-classes), makes R and the resource
# package with aapt, and writes the test_config.properties through which Robolectric finds them.
# $1: target directory; $2: the Imgur site (ends with /) for R.string.reddit_url_comments, empty
# for the real one.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
site=${2:-}
gen=$target/generated-sources/r

rm -rf "$target/aar" "$gen" "$target/res-overlay"
mkdir -p "$target/aar" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res=()
if [ -n "$site" ]; then
    mkdir -p "$target/res-overlay/values"
    printf '<resources>\n    <string name="reddit_url_comments">%sgallery/%%1$s</string>\n</resources>\n' \
        "$site" > "$target/res-overlay/values/settings.xml"
    res+=(-S "$target/res-overlay")
fi
res+=(-S src/main/res)

unpack() { # $1: an AAR, $2: where its classes go
    local dir=$target/aar/$(basename "$1" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$1")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    rm -rf "$2/META-INF"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}

packages=()
for aar in "$target"/aars/*.aar; do unpack "$(readlink -f "$aar")" "$target/classes"; done
for aar in "$target"/test-aars/*.aar; do unpack "$(readlink -f "$aar")" "$target/test-classes"; done

aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.welvavia.picsforreddit
EOF
